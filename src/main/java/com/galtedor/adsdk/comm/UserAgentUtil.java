package com.galtedor.adsdk.comm;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentUtil {

    /**
     * The device's web user agent, which the ad server expects on its requests.
     */
    public static String getUserAgent(Context context) {
        // The agent is read again on each call.
        return WebSettings.getDefaultUserAgent(context);
    }
}
