/*
 * Turns the API ad list from ApiAdLoader into NativeAdData objects for a NativeAd listener, and
 * passes every load failure on as onADError with the loader's code. Each ad gets the shared fields
 * through fill, then its own ids, report links, first image and request size, and finally the
 * source's platform ids and the size of the batch.
 */
package com.galtedor.adsdk.nativ;

import android.content.Context;

import com.galtedor.adsdk.a.ApiAdLoader;
import com.galtedor.adsdk.model.AdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * NativeAd's loader: asks for count ads and hands at most actualCount of them to the listener.
 */
public class NativeAdImpl extends ApiAdLoader {
    private final int actualCount;
    private final NativeAd.NativeAdListener listener;

    /**
     * The parameter order differs from the other constructor: actualCount comes before adType, and
     * count comes after it.
     */
    public NativeAdImpl(Context context, String appid, String posid, int actualCount, int adType, int count,
                        NativeAd.NativeAdListener listener) {
        super(context, appid, posid, count, adType);
        this.actualCount = actualCount;
        this.listener = listener;
    }

    /**
     * Delivers as many ads as it requests.
     */
    public NativeAdImpl(Context context, String appid, String posid, int count, int adType,
                        NativeAd.NativeAdListener listener) {
        this(context, appid, posid, count, adType, count, listener);
    }

    @Override
    protected void onAdList(AdInfo source, JSONArray list) {
        // For example, a list of 5 with actualCount 3 gives 3 ads, while an empty list or an
        // actualCount of 0 gives onNoAD.
        int num = Math.min(list.length(), actualCount);
        if (num <= 0) {
            listener.onNoAD();
            return;
        }
        List<NativeAdData> ads = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            JSONObject item = list.optJSONObject(i);
            NativeAdData ad = new NativeAdData(context);
            fill(ad, item);
            ad.ad_id = item.optString("ad_id");
            addAll(ad.impression_link, item.optJSONArray("impression_link"));
            addAll(ad.click_link, item.optJSONArray("click_link"));
            ad.is_full_screen_interstitial = item.optBoolean("is_full_screen_interstitial");
            ad.crt_type = item.optInt("crt_type");
            JSONArray imgs = item.optJSONArray("imgs");
            if (imgs != null && imgs.length() > 0) {
                // Only the first image's url is kept.
                ad.img_url = imgs.optJSONObject(0).optString("url");
            }
            ad.req_width = item.optString("req_width");
            ad.req_height = item.optString("req_height");
            ad.interact_type_ext = ad.interact_type;
            ad.setNativeType(NativeAdData.NATIVE_TYPE_API);
            ad.p_app_id = source.getAppId();
            ad.p_pos_id = source.getPosId();
            // Every ad records how many ads this batch delivered.
            ad.real_num = num;
            ads.add(ad);
        }
        listener.onADLoaded(ads);
    }

    @Override
    protected void onError(int code) {
        listener.onADError(code);
    }

    private static void addAll(List<String> links, JSONArray array) {
        // A missing array adds nothing, because the null check is part of the loop condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            links.add(array.optString(i));
        }
    }
}
