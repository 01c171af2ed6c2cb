/*
 * Static file helpers: make sure a directory exists, delete a file, read a whole file as text, and
 * test whether a path is a regular file.
 */
package com.miui.zeus.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {}

    public static boolean ensureDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static String readText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // The bytes are decoded with the platform default charset. The stream is closed here
            // because readBytes leaves closing to its caller.
            return new String(IoUtils.readBytes(in));
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static boolean isFileExists(String path) {
        return new File(path).isFile();
    }
}
