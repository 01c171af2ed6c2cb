package com.galtedor.adsdk.data;

import android.content.Context;

/**
 * The fields every ad shares. The strings start empty, never null, since the ad screens read
 * them with length() and equals().
 */
public class AdBaseData {
    protected final Context context;

    public String title = "";
    public String description = "";
    public String icon_url = "";
    public String ad_url = "";
    public String deep_link = "";
    public String package_name = "";
    /**
     * interact_type, duration and skip_min_time stay 0 unless filled, and fill() also writes 0 for
     * keys that are absent.
     */
    public int interact_type;
    public int duration;
    public int skip_min_time;    // 可跳过时间，毫秒
    public String endcard_range = "";
    public String cover_url = "";
    public String endcard_url = "";
    public String endcard_html = "";

    public AdBaseData(Context context) {
        this.context = context;
    }
}
