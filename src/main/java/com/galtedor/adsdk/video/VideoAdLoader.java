package com.galtedor.adsdk.video;

import android.app.Activity;
import android.content.Intent;

import com.galtedor.adsdk.a.ApiAdLoader;
import com.galtedor.adsdk.model.AdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a video ad into its player, which tells the game when the video is ready, and starts the
 * ad's screen on show().
 */
abstract class VideoAdLoader extends ApiAdLoader {
    private final Activity activity;
    private final Class<? extends Activity> screen;
    private boolean skip30s;

    VideoAdLoader(Activity activity, String appId, String posId, int adType, Class<? extends Activity> screen) {
        // This always asks for a single ad, and onAdList uses only the first item.
        super(activity, appId, posId, 1, adType);
        this.activity = activity;
        this.screen = screen;
    }

    /**
     * Hands the container to the player and plays the video.
     */
    abstract void play(VideoAdContainer container, String videoUrl);

    abstract void start();

    @Override
    protected void onAdList(AdInfo source, JSONArray list) {
        JSONObject item = list.optJSONObject(0);
        // An empty list, or a first item that isn't an object, counts as 100503, the same as a
        // missing list.
        if (item == null) {
            onError(100503);
            return;
        }
        VideoAdContainer container = new VideoAdContainer(activity);
        fill(container, item);
        skip30s = item.optBoolean("is_skip_30s");
        play(container, item.optString("video_url"));
    }

    /**
     * skip30s stays false until an ad has loaded. The player is started before the ad's screen
     * opens.
     */
    public void show() {
        start();
        Intent intent = new Intent(activity, screen);
        intent.putExtra("orientation", activity.getResources().getConfiguration().orientation);
        intent.putExtra("isSkip30s", skip30s);
        activity.startActivity(intent);
    }
}
