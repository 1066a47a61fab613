/*
 * Container that scales to 105% when it gains focus and back to full size when it loses it,
 * animating both over 200 ms; the constructors only pass through to ConstraintLayout.
 */
package com.snail.snailbox.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 图片入口，获得焦点时放大
 */
public class ImgConstraintLayout extends ConstraintLayout {

    public ImgConstraintLayout(Context context) {
        this(context, null);
    }

    public ImgConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        float scale = gainFocus ? 1.05f : 1f;
        animate().scaleX(scale).scaleY(scale).setDuration(200).start();
    }
}
