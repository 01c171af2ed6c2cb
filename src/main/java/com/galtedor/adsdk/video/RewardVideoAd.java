/*
 * Reward variant of VideoAdLoader, with ad type 3: it plays the loaded video through the shared
 * VideoPlayerHelper instance, and show opens MHRewardVideoActivity.
 */
package com.galtedor.adsdk.video;

import android.app.Activity;

import com.galtedor.adsdk.MHRewardVideoActivity;

/**
 * A reward video ad: loadAd(), then show() once the callback's onReady has come.
 */
public class RewardVideoAd extends VideoAdLoader {
    private static final int AD_TYPE = 3;

    private final VideoPlayerHelper.PlayerCallback callback;

    public RewardVideoAd(Activity activity, String appId, String posId, VideoPlayerHelper.PlayerCallback callback) {
        super(activity, appId, posId, AD_TYPE, MHRewardVideoActivity.class);
        this.callback = callback;
    }

    @Override
    void play(VideoAdContainer container, String videoUrl) {
        // release comes before this ad's container and callback are set on the shared helper.
        VideoPlayerHelper player = VideoPlayerHelper.getInstance();
        player.release();
        player.setAdContainer(container);
        player.setCallback(callback);
        player.play(videoUrl);
        player.notifyPrepared();
    }

    @Override
    void start() {
        VideoPlayerHelper.getInstance().startAd();
    }

    /**
     * The code is dropped; the callback only hears onError().
     */
    @Override
    protected void onError(int code) {
        callback.onError();
    }
}
