package com.galtedor.adsdk.a;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the ad server's URLs. The server's address is the system property adsdk.server, by
 * default this machine's port 8080.
 */
public class AdUrlBuilder {
    public static final String SERVER_PROPERTY = "adsdk.server";
    private static final String DEFAULT_SERVER = "http://localhost:8080/";

    private static final AdUrlBuilder INSTANCE = new AdUrlBuilder();

    public static AdUrlBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * The position's ad sources.
     */
    public String buildConfigUrl(Context context, String appId, String posId, int count, int adType) {
        return base("config", appId, posId, count, adType).build().toString();
    }

    /**
     * The ad server's own ads for the position, from the source with the given platform ids.
     */
    public String buildApiUrl(Context context, String appId, String posId, String platformAppId,
                              String platformPosId, int count, int adType) {
        // The source's platform ids follow the shared parameters, so the server sees both the
        // position and the chosen source.
        return base("api", appId, posId, count, adType)
                .appendQueryParameter("platform_app_id", platformAppId)
                .appendQueryParameter("platform_pos_id", platformPosId)
                .build().toString();
    }

    private Uri.Builder base(String path, String appId, String posId, int count, int adType) {
        // The property is read on every call, so changing adsdk.server takes effect on the next
        // URL built. Uri.Builder encodes each value, so a pos id "a b" is sent as pos_id=a%20b.
        return Uri.parse(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)).buildUpon()
                .appendPath(path)
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("pos_id", posId)
                .appendQueryParameter("count", String.valueOf(count))
                .appendQueryParameter("ad_type", String.valueOf(adType));
    }
}
