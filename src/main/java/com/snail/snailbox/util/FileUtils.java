/*
 * Checks whether a file or directory exists at the given path.
 */
package com.snail.snailbox.util;

import java.io.File;

public class FileUtils {

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }
}
