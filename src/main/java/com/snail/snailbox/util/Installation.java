/*
 * Returns MobileInfoUtil's device ID as the installation identifier, behind a synchronized method.
 */
package com.snail.snailbox.util;

import android.content.Context;

/**
 * 唯一标识符
 *
 */
public class Installation {

    public synchronized static String id(Context context) {
        return MobileInfoUtil.getDeviceId(context);
    }
}
