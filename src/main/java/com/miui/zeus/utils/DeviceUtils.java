package com.miui.zeus.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

public final class DeviceUtils {
    private DeviceUtils() {}

    /**
     * A device sold outside mainland China reports under a GUID and only with the user's consent.
     */
    public static boolean isGuidRequired() {
        String region = SystemProperties.get("ro.miui.region", "");
        // An empty or unset region needs no GUID, the same as CN. The comparison ignores case.
        return !TextUtils.isEmpty(region) && !"CN".equalsIgnoreCase(region);
    }

    /**
     * Whether the user has allowed usage data to be uploaded (the system's user experience
     * setting).
     */
    public static boolean isTrackEnabled(Context context) {
        // An absent setting reads as 0, which means not enabled.
        return Settings.Secure.getInt(context.getContentResolver(), "upload_log_pref", 0) == 1;
    }
}
