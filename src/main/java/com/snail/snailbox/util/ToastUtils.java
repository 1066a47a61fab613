/*
 * Toast helpers that use the application instance as their context. showLongToast lets toasts
 * queue up, while the single variants cancel the toast kept in sToast before showing a new one, so
 * rapid calls show only the latest message.
 */
package com.snail.snailbox.util;

import android.widget.Toast;

import com.snail.snailbox.SnailAppliction;

public class ToastUtils {

    private static Toast sToast;

    public static void showLongToast(String msg) {
        Toast.makeText(SnailAppliction.instance, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 只保留一个Toast，新的替换旧的
     */
    public static void showSingleToast(String msg) {
        showSingle(msg, Toast.LENGTH_SHORT);
    }

    public static void showSingleLongToast(String msg) {
        showSingle(msg, Toast.LENGTH_LONG);
    }

    private static void showSingle(String msg, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(SnailAppliction.instance, msg, duration);
        sToast.show();
    }
}
