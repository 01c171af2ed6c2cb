/*
 * Fetches a position's config of ad sources from the ad server, keeps the API sources (mode 0) in
 * a queue, and asks each one in turn for its ad list until one of them answers with a list. Every
 * HTTP call goes through get, whose OkHttp callback runs on a background thread and which post
 * forwards to the main looper. So each Reply, the sources queue and the subclass hooks onAdList
 * and onError are all used on the main thread. loadAd starts the chain by refilling sources, and
 * loadNextSource continues it one source at a time.
 */
package com.galtedor.adsdk.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtedor.adsdk.comm.DebugUtil;
import com.galtedor.adsdk.comm.UserAgentUtil;
import com.galtedor.adsdk.data.AdBaseData;
import com.galtedor.adsdk.model.AdInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
 * Loads a position's ads as InterstitialAdImpl does: the position's config of sources, filtered
 * through DebugUtil, then the API ad of the first API source, falling back to the next one on a
 * failure. Error codes: -1 when the config fails or no source is left at the start, the server's
 * ret, or 100503 when the last source fails. Results arrive on the main thread.
 */
public abstract class ApiAdLoader {
    private static final String TAG = "ApiAdLoader";

    protected final Context context;
    protected final String appId;
    protected final String posId;
    /**
     * count and adType go unchanged into both the config URL and every API URL.
     */
    private final int count;
    private final int adType;
    /**
     * Queue of sources still to try: loadAd clears and refills it, and loadNextSource takes
     * entries from the front.
     */
    private final List<AdInfo> sources = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One-second connect and read timeouts; a timeout arrives through onFailure and so counts as a
     * failed reply.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .build();

    protected ApiAdLoader(Context context, String appId, String posId, int count, int adType) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.count = count;
        this.adType = adType;
    }

    /**
     * The ad list of the source's API response, maybe empty.
     */
    protected abstract void onAdList(AdInfo source, JSONArray list);

    /**
     * Called on the main thread with -1, the config's nonzero ret, the last API source's ret, or
     * 100503.
     */
    protected abstract void onError(int code);

    public void loadAd() {
        get(AdUrlBuilder.getInstance().buildConfigUrl(context, appId, posId, count, adType), new Reply() {
            @Override
            void onJson(JSONObject json) {
                // optInt gives 0 when ret is missing or is not a number.
                int ret = json.optInt("ret");
                JSONArray data = json.optJSONArray("data");
                // Only ret 1 together with a data array counts as a config; ret 1 without data
                // falls through and is reported as 1.
                if (ret == 1 && data != null) {
                    sources.clear();
                    for (int i = 0; i < data.length(); i++) {
                        AdInfo adInfo = new AdInfo(context);
                        adInfo.setAppId(data.optJSONObject(i).optString("platform_app_id"));
                        adInfo.setPosId(data.optJSONObject(i).optString("platform_pos_id"));
                        adInfo.setMediaId(data.optJSONObject(i).optString("platform_media_id"));
                        adInfo.setMode(data.optJSONObject(i).optInt("mode"));
                        sources.add(adInfo);
                    }
                    DebugUtil.getInstance().applyDebugFilter(context, sources);
                    // -1 is what gets reported if no API source is left after filtering.
                    loadNextSource(-1);
                } else if (ret != 0) {
                    onError(ret);
                }
            }

            @Override
            void onFail() {
                onError(-1);
            }
        });
    }

    /**
     * Asks for the API ad of the next API source; code is reported when none is left.
     */
    private void loadNextSource(int code) {
        AdInfo next = null;
        // Entries whose mode is not 0 are dropped rather than tried, so a single call uses up
        // every leading non-API entry; for example, the queue [mode 2, mode 0, mode 1] yields the
        // second entry and leaves [mode 1].
        while (next == null && !sources.isEmpty()) {
            AdInfo adInfo = sources.remove(0);
            if (adInfo.getMode() == 0) {
                next = adInfo;
            }
        }
        if (next == null) {
            // code is the previous source's failure (or -1 on the first try), so only the last
            // failure in the chain reaches the subclass.
            onError(code);
            return;
        }
        final AdInfo source = next;
        get(AdUrlBuilder.getInstance().buildApiUrl(context, appId, posId, source.getAppId(), source.getPosId(), count, adType), new Reply() {
            @Override
            void onJson(JSONObject json) {
                int ret = json.optInt("ret");
                JSONObject data = json.optJSONObject("data");
                // The list sits under data, keyed by this loader's own posId, not by the
                // platform's.
                JSONObject pos = data == null ? null : data.optJSONObject(posId);
                JSONArray list = pos == null ? null : pos.optJSONArray("list");
                // A nonzero ret moves on and carries that ret; ret 0 without a list carries
                // 100503. For example, with sources A and B, if A answers ret 2 and B times out,
                // the result is onError(100503).
                if (ret != 0) {
                    loadNextSource(ret);
                } else if (list == null) {
                    loadNextSource(100503);
                } else {
                    // An empty list still counts as success here, and the subclass decides what
                    // zero ads means.
                    onAdList(source, list);
                }
            }

            @Override
            void onFail() {
                loadNextSource(100503);
            }
        });
    }

    /**
     * Fills the fields every ad shares from an item of the ad list.
     */
    protected static void fill(AdBaseData ad, JSONObject item) {
        // optString gives "" for a missing key and optInt gives 0, so absent fields keep the
        // empty, non-null defaults.
        ad.title = item.optString("title");
        ad.description = item.optString("description");
        ad.icon_url = item.optString("icon_url");
        ad.ad_url = item.optString("ad_url");
        ad.deep_link = item.optString("deep_link");
        ad.package_name = item.optString("package_name");
        ad.interact_type = item.optInt("interact_type");
        ad.duration = item.optInt("duration");
        ad.skip_min_time = item.optInt("skip_min_time");
        ad.endcard_range = item.optString("endcard_range");
        ad.cover_url = item.optString("cover_url");
        ad.endcard_url = item.optString("endcard_url");
        ad.endcard_html = item.optString("endcard_html");
    }

    private void get(String url, final Reply reply) {
        // The default User-Agent header is replaced with the device's web user agent.
        Request request = new Request.Builder().get().url(url).removeHeader("User-Agent")
                .addHeader("User-Agent", UserAgentUtil.getUserAgent(context)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure, e:" + e);
                post(reply, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 200 response whose body parses as a JSON object becomes onJson; any other
                // status or unparsable body becomes onFail.
                String body = response.body().string();
                JSONObject json = null;
                try {
                    json = response.code() == 200 ? new JSONObject(body) : null;
                } catch (JSONException e) {
                    Log.i(TAG, "JSONException");
                }
                post(reply, json);
            }
        });
    }

    /**
     * A null json here means failure.
     */
    private void post(final Reply reply, final JSONObject json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    reply.onJson(json);
                } else {
                    reply.onFail();
                }
            }
        });
    }

    /**
     * The two outcomes of one request, both run on the main thread.
     */
    private abstract static class Reply {
        abstract void onJson(JSONObject json);

        abstract void onFail();
    }
}
