/*
 * Small UTF-8 file helpers that report failure through their return values instead of exceptions:
 * fileExists is true only for a regular file, readFile returns null on an IOException, and
 * writeFile returns false.
 */
package com.galtedor.adsdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static boolean fileExists(String path) {
        return new File(path).isFile();
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String path, String text) {
        // Replaces any existing content, and the stream is closed on both the success and the
        // failure path.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
