package com.miui.zeus.utils.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.SystemProperties;

import java.util.List;

/**
 * Answers about this device and app, each read from the system when asked.
 */
public final class DeviceInfo {
    private DeviceInfo() {}

    /**
     * The name of the running process, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null, and it can leave out this process, which gives null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Whether the device's build is debuggable.
     */
    public static boolean isDebug() {
        // This is the system build's flag, unlike AppUtils.isDebugEnabled, which checks the app.
        return SystemProperties.getInt("ro.debuggable", 0) == 1;
    }

    /**
     * The app's version name, or null when the package is not found.
     */
    public static String getVersion(Context context) {
        try {
            // This looks up the app's own package name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The system's MIUI version name, empty on other systems.
     */
    public static String getMiuiName() {
        return SystemProperties.get("ro.miui.ui.version.name", "");
    }

    /**
     * The type of the active connected network (ConnectivityManager.TYPE_*), or -1 when offline.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
