/*
 * Gives the current display width in pixels from the context's resources.
 */
package com.snail.snailbox.util;

import android.content.Context;

public class ScreenUtils {

    public static int getScreen_w(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
