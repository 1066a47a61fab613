/*
 * Fallbacks for null or empty strings, and a helper that cuts a url down to its path and query.
 */
package com.snail.snailbox.util;

import android.text.TextUtils;

public class DefaultUtil {

    public static String getString(String value) {
        return getString(value, "");
    }

    /**
     * 为空时返回默认值
     */
    public static String getString(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * 去掉协议和域名，剩下的路径及参数参与签名
     */
    public static String getHttpHeaderUrl(String url) {
        int start = url.indexOf('/', url.indexOf("://") + 3);
        return start < 0 ? "/" : url.substring(start);
    }
}
