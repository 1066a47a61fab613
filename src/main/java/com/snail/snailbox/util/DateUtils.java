/*
 * Converts between second-based timestamps and Java's milliseconds: stampToDate multiplies by 1000
 * before formatting in the default locale, and NowSecondStamp divides by 1000, dropping the
 * remainder.
 */
package com.snail.snailbox.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 秒级时间戳转日期
     */
    public static String stampToDate(String pattern, long second) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(second * 1000));
    }

    /**
     * 当前秒级时间戳
     */
    public static long NowSecondStamp() {
        return System.currentTimeMillis() / 1000;
    }
}
