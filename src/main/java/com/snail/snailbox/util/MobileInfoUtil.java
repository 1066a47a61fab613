/*
 * Device identifier lookup with a stored fallback for when the system reports no ANDROID_ID.
 */
package com.snail.snailbox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class MobileInfoUtil {

    /**
     * 设备标识：ANDROID_ID，取不到时用首次生成并保存的UUID
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback UUID is made on first need and saved, so later calls return the same id
        // until the app's data is cleared; apply() writes it in the background.
        SharedPreferences sp = context.getSharedPreferences("installation", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).apply();
        }
        return id;
    }
}
