/*
 * Keeps one Typeface per file path in a static table for the life of the process, so
 * createFromFile runs only on the first request for each path.
 */
package com.snail.snailbox.util;

import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * 字体缓存，同一个字体文件只创建一次
 */
public class TypefaceHelper {

    private static final Hashtable<String, Typeface> FONTS = new Hashtable<>();

    public static Typeface getFont(String path) {
        Typeface typeface = FONTS.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromFile(path);
            FONTS.put(path, typeface);
        }
        return typeface;
    }
}
