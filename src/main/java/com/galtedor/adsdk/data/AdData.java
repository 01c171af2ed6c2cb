package com.galtedor.adsdk.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.galtedor.adsdk.comm.UserAgentUtil;
import com.galtedor.adsdk.nativ.NativeVideoAdData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An ad from the server, with its impression and click links, which it reports itself.
 */
public class AdData extends AdBaseData {
    private static final String TAG = "AdData";

    /**
     * This client is shared by every ad's reports. With one-second timeouts, a slow report only
     * logs a failure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .build();

    public String ad_id = "";
    public List<String> impression_link = new ArrayList<>();
    public List<String> click_link = new ArrayList<>();
    public boolean is_full_screen_interstitial;
    public int crt_type;
    public String img_url = "";
    public String req_width = "";
    public String req_height = "";

    /**
     * This flag makes impressions go out once per AdData instance, however often onExposed is
     * called.
     */
    private boolean exposed = false;

    public AdData(Context context) {
        super(context);
    }

    /**
     * Sends each impression link, once for this ad, with the number of ads and the source's ids.
     */
    public void onExposed(int num, String appId, String posId) {
        if (exposed) {
            return;
        }
        exposed = true;
        for (String link : impression_link) {
            // Parameters are joined with "&" and are not encoded, so each link needs to hold a
            // query already. For example, .../imp?id=1 with num 3 becomes
            // .../imp?id=1&num=3&p_app_id=...
            send(link + "&num=" + num + "&p_app_id=" + appId + "&p_pos_id=" + posId);
        }
    }

    /**
     * Sends each click link with the clicked view's size and touch points, then opens the ad.
     */
    public void onClicked(int width, int height, int downX, int downY, int upX, int upY, String appId, String posId) {
        // Click links are sent first, then the ad opens.
        onSDKClicked(width, height, downX, downY, upX, upY, appId, posId);
        // The copy carries this ad's title, icon, links, package name and interact type for
        // opening.
        NativeVideoAdData target = new NativeVideoAdData(context);
        target.title = title;
        target.icon_url = icon_url;
        target.ad_url = ad_url;
        target.deep_link = deep_link;
        target.package_name = package_name;
        target.interact_type = interact_type;
        target.clickToGo();
    }

    /**
     * Only sends the click links: a third-party SDK opens its own ad.
     */
    public void onSDKClicked(int width, int height, int downX, int downY, int upX, int upY, String appId, String posId) {
        for (String link : click_link) {
            send(link + "&width=" + width + "&height=" + height + "&down_x=" + downX + "&down_y=" + downY
                    + "&up_x=" + upX + "&up_y=" + upY + "&p_app_id=" + appId + "&p_pos_id=" + posId);
        }
    }

    /**
     * The file name at the end of the URL's path, or null when the path ends without one.
     */
    public static String guessFileNameFromUrl(String url) {
        String path = Uri.parse(url).getPath();
        // For example, .../dl/app.apk?x=1 gives app.apk, while .../dl/ gives null.
        if (path == null || path.endsWith("/")) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.length() > 0 ? name : null;
    }

    /**
     * Reports are fire and forget: the response is closed unread, failures are only logged, and
     * nothing is retried.
     */
    private void send(String link) {
        Request request = new Request.Builder().get().url(link).removeHeader("User-Agent")
                .addHeader("User-Agent", UserAgentUtil.getUserAgent(context)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "report failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i(TAG, "report code: " + response.code());
                response.close();
            }
        });
    }
}
