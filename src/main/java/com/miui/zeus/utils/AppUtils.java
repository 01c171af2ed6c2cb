package com.miui.zeus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Holds the application context, which the library's caller hands over once with setContext
 * before using the media or tracking helpers.
 */
public final class AppUtils {
    private static Context context;

    private AppUtils() {}

    public static void setContext(Context ctx) {
        // Only the application context is kept, so an activity passed in is not held.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Whether the app is built debuggable.
     */
    public static boolean isDebugEnabled() {
        // This needs setContext to have run first, since context is null until then.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
