package com.galtedor.adsdk.model;

import android.content.Context;

import com.galtedor.adsdk.data.AdData;

/**
 * One ad source of a position's config: the platform's app and position ids, its media id and
 * its mode (0 for the ad server's own API ads).
 */
public class AdInfo extends AdData {
    /**
     * The ids stay null until set. ApiAdLoader sets them from the config's platform_* keys.
     */
    private String appId;
    private String posId;
    private String mediaId;
    private int mode;

    public AdInfo(Context context) {
        super(context);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The source's SDK by its mode and media id, named as the sdkdebugtest file lists it.
     */
    public String getSdkName() {
        // Mode 0 wins over the media id. For other modes, media ids 1, 8 and 2 map to names, and
        // anything else gives an empty string.
        if (mode == 0) {
            return "API";
        } else if ("1".equals(mediaId)) {
            return "优量汇";
        } else if ("8".equals(mediaId)) {
            return "百度";
        } else if ("2".equals(mediaId)) {
            return "穿山甲";
        }
        return "";
    }
}
