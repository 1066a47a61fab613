/*
 * Converts with the system display metrics; dp2px and px2sp add 0.5 before truncating to round to
 * nearest, so 40dp at density 2.0 gives 80px, while px2dp stays unrounded.
 */
package com.snail.snailbox.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static float px2dp(int px) {
        return px / metrics().density;
    }

    public static int px2sp(float px) {
        return (int) (px / metrics().scaledDensity + 0.5f);
    }
}
