/*
 * Dialog fragment that shows a message and a single button that closes it. newInstance stores both
 * texts in the arguments bundle, so they survive recreation. onViewCreated reads them back, uses
 * the built-in not-bound message when the content is empty, and gives the button focus so a key
 * press acts on it without any navigation first.
 */
package com.snail.snailbox.ui.custom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.snail.snailbox.R
import com.snail.snailbox.util.DefaultUtil

/**
 * 未绑定提示
 */
class UnbindDialog : DialogFragment() {

    companion object {
        fun newInstance(button: String = "知道了", content: String = ""): UnbindDialog? {
            val args = Bundle()
            args.putString("button", button)
            args.putString("content", content)
            val dialog = UnbindDialog()
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_unbind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_unbind_content).text =
            DefaultUtil.getString(arguments?.getString("content"), "盒子尚未绑定\n请在“我的”页面用“蜗牛小店”APP扫码绑定")
        view.findViewById<TextView>(R.id.tv_unbind_btn).apply {
            text = arguments?.getString("button")
            setOnClickListener { dismiss() }
            requestFocus()
        }
    }
}
