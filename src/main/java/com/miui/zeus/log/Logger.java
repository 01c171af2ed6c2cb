/*
 * Static wrappers around android.util.Log that add the "Zeus-" prefix to every tag through
 * buildTag, so a tag of "Net" is logged as "Zeus-Net".
 */
package com.miui.zeus.log;

import android.util.Log;

/**
 * The library's one logger, writing to android.util.Log under a common tag prefix.
 */
public final class Logger {
    private static final String PREFIX = "Zeus-";

    private Logger() {}

    public static String buildTag(String tag) {
        return PREFIX + tag;
    }

    public static void debug(String tag, String msg) {
        Log.d(buildTag(tag), msg);
    }

    public static void info(String tag, String msg) {
        Log.i(buildTag(tag), msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(buildTag(tag), msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(buildTag(tag), msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(buildTag(tag), msg, tr);
    }

    /**
     * Both log overloads write at error level, just like error.
     */
    public static void log(String tag, String msg) {
        Log.e(buildTag(tag), msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.e(buildTag(tag), msg, tr);
    }
}
