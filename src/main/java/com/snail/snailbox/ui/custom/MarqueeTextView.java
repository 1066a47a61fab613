/*
 * A text view whose reported focus follows a marquee flag instead of real focus. The text scrolls
 * as a marquee while the flag is on and is cut with an ellipsis at the end while it is off.
 */
package com.snail.snailbox.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    private boolean isMarqueeEnable = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarqueeEnable(boolean enable) {
        if (isMarqueeEnable != enable) {
            isMarqueeEnable = enable;
            if (isMarqueeEnable)
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
            else
                setEllipsize(TextUtils.TruncateAt.END);

            // Feeds the new flag through the window-focus path, which the override below forwards
            // as the flag, so the marquee starts or stops at once.
            onWindowFocusChanged(isMarqueeEnable);
        }

    }

    public boolean isMarqueeEnable() {
        return isMarqueeEnable;
    }

    @Override
    public boolean isFocused() {
        // Reporting focus from the flag lets the marquee run without the view really holding
        // focus.
        return isMarqueeEnable;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Real focus changes are passed on with the flag in place of the actual focus state.
        super.onFocusChanged(isMarqueeEnable, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(isMarqueeEnable);
    }
}
