/*
 * Full-screen variant of VideoAdLoader, with ad type 4: it plays the loaded video through the
 * shared VideoPlayer instance, and show opens MHFullVideoActivity.
 */
package com.galtedor.adsdk.video;

import android.app.Activity;

import com.galtedor.adsdk.MHFullVideoActivity;

/**
 * A full-screen video ad: loadAd(), then show() once the listener's onReady has come.
 */
public class FullScreenVideoAd extends VideoAdLoader {
    private static final int AD_TYPE = 4;

    private final VideoPlayer.PlayerListener listener;

    public FullScreenVideoAd(Activity activity, String appId, String posId, VideoPlayer.PlayerListener listener) {
        super(activity, appId, posId, AD_TYPE, MHFullVideoActivity.class);
        this.listener = listener;
    }

    @Override
    void play(VideoAdContainer container, String videoUrl) {
        // release comes before this ad's container and listener are set on the shared player.
        VideoPlayer player = VideoPlayer.getInstance();
        player.release();
        player.setAdContainer(container);
        player.setListener(listener);
        player.play(videoUrl);
        player.notifyPrepared();
    }

    @Override
    void start() {
        VideoPlayer.getInstance().startAd();
    }

    /**
     * The code is dropped; the listener only hears onError().
     */
    @Override
    protected void onError(int code) {
        listener.onError();
    }
}
