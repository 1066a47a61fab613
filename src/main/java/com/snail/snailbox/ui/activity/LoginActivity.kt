/*
 * Drives a QR-code login screen: on start it registers a broadcast receiver for the "message"
 * action, blurs a background image, checks for a newer version and requests a login QR code for
 * this installation's id. Once the code arrives it is drawn, and a timer starts polling for a
 * message every five seconds. A successful poll opens HomeActivity and closes this screen; a
 * broadcast of type 1 triggers such a poll at once. The interval subscription is kept in one
 * field, so the timer, each failed poll and the receiver can cancel and restart it.
 */
package com.snail.snailbox.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.snail.snailbox.R
import com.snail.snailbox.SnailAppliction
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.LoginBean
import com.snail.snailbox.bean.MessageBean
import com.snail.snailbox.bean.VersionBean
import com.snail.snailbox.util.postInto
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.Installation
import com.snail.snailbox.util.IntervalUtil

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import jp.wasabeef.blurry.Blurry

@Deprecated("弃用")
class LoginActivity : BaseActivity() {
    /**
     * Handle of the current polling interval, set in onSubscribe and disposed before each restart
     * so a restart does not leave the previous timer ticking.
     */
    private var mDisposable: Disposable? = null
    private var mReceiver: Receiver? = null
    /**
     * Polling period in milliseconds passed to IntervalUtil.
     */
    private val loopTime = 5000L

    override fun initEvent() {
    }

    override fun getContentViewId(): Int = R.layout.activity_login
    override fun initView() {
        // Registered here and unregistered in onDestroy, so the receiver is active for the
        // activity's whole lifetime.
        mReceiver = Receiver()
        val filter = IntentFilter()
        filter.addAction("message")
        registerReceiver(mReceiver, filter)

        // Radius 10 with sampling 8 and a black tint at alpha 100 of 255, applied to the root
        // image view through the postInto helper.
        Blurry.with(this)
                .radius(10)
                .sampling(8)
                .color(Color.argb(100, 0, 0, 0))
                .postInto(findViewById<ImageView>(R.id.iv_login_root))

        findViewById<TextView>(R.id.tv_login_version).text = "哆啦猫盒 V2.2.4"
    }

    override fun initData() {
        // Both requests start together; the update check only toggles a label and does not hold
        // back the QR request.
        checkUpdate()
        getLoginQrCode(Installation.id(this))
    }

    private fun checkUpdate() {
        CommonModel.instance.getNewVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<VersionBean>>() {
                    override fun onNextWithCatchError(t: BaseEntity<VersionBean>) {
                        super.onNextWithCatchError(t)
                        var versionBean = t.data
                        if (versionBean != null) {
                            // The new-version label appears only when the server's version_code is
                            // above 11; null data leaves it hidden.
                            if (versionBean.version_code > 11) {
                                findViewById<TextView>(R.id.tv_login_new_version).visibility = View.VISIBLE
                            }
                        }
                    }
                })
    }

    /**
     * 获取登录二维码
     *
     * @param uuid uuid
     */
    private fun getLoginQrCode(uuid: String) {
        CommonModel.instance.getLoginQrCode(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<LoginBean>>() {
                    override fun onNextWithCatchError(t: BaseEntity<LoginBean>) {
                        super.onNextWithCatchError(t)
                        // A failed response or null data leaves the screen without a QR code, and
                        // no polling starts from this response.
                        if (t.isSuccess) {
                            var loginBean = t.data
                            if (loginBean != null) {
                                // The login bean goes to the application first; polling begins
                                // only after the code has been drawn.
                                SnailAppliction.instance.loginSuccess(loginBean)
                                showQrCode(loginBean.qr)
                                loopMessage()
                            }
                        }
                    }
                })
    }

    private fun showQrCode(content: String) {
        try {

            val barcodeEncoder = BarcodeEncoder()
            // Both sides are 125 dp converted to pixels, so the bitmap is square; an encoding
            // failure is printed and the image view keeps its previous content.
            val bitmap: Bitmap = barcodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, DensityUtil.dp2px(125f), DensityUtil.dp2px(125f))
            findViewById<ImageView>(R.id.iv_login_qr_code).setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 循环询允消息
     */
    private fun loopMessage() {
        // Every failed poll calls back into this method, so disposing first keeps restarts from
        // stacking timers.
        if (mDisposable != null) {
            mDisposable?.dispose()
            mDisposable = null
        }
        IntervalUtil.getInstance().interval(loopTime)
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<Long>() {
                    // Stored so the receiver and later restarts can cancel this exact
                    // subscription.
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        mDisposable = d
                    }

                    override fun onNextWithCatchError(t: Long) {
                        super.onNextWithCatchError(t)
                        // Each tick sends a new request without waiting for the previous one.
                        getMessage()
                    }
                })

    }

    /**
     * 获取最新的消息
     */
    private fun getMessage() {
        // Only a successful reply with non-null data counts as a login; any other reply restarts
        // the interval through loopMessage.
        CommonModel.instance.getMessage(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<MessageBean>>() {
                    override fun onNextWithCatchError(t: BaseEntity<MessageBean>) {
                        super.onNextWithCatchError(t)
                        if (!t.isSuccess) {
                            loopMessage()
                            return
                        }

                        if (t.data == null) {
                            loopMessage()
                            return
                        }

                        toPlay()
                    }
                })
    }

    /**
     * 跳转到播放页
     */
    private fun toPlay() {
        // Calling finish removes this screen, so Back from HomeActivity does not return to the
        // login code.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
    }

    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A parse exception is swallowed, leaving messageBean null, and the broadcast is then
            // ignored without touching the timer.
            var jsonData = intent?.getStringExtra("data");
            var messageBean: MessageBean? = null
            try {
                messageBean = Gson().fromJson(jsonData, MessageBean::class.java)
            } catch (e: Exception) {
            }

            if (messageBean != null) {

                // Any parsed message stops the current timer first; type 1 then confirms through
                // one immediate poll, and other types restart the interval.
                if (mDisposable != null) {
                    mDisposable?.dispose()
                    mDisposable = null
                }
                // 如果有人扫了二维码成功跳转到主页，如果没扫则不处理
                if (messageBean.type == 1) {
                    getMessage()
                } else {
                    loopMessage()
                }
            }

        }
    }

}
