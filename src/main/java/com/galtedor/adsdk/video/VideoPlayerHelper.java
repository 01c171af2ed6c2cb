/*
 * Provides a second shared MediaPlayer wrapper that plays an ad video from a URL and forwards
 * events to a single PlayerCallback. Its flow matches VideoPlayer: setCallback, then play, which
 * prepares asynchronously and raises onReady, then setSurface and resume to show and start the
 * video, and release to free it. Its callback interface uses onPrepared3, has no skip event, and
 * its resume method starts the player itself.
 */
package com.galtedor.adsdk.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class VideoPlayerHelper {
    /**
     * Stored and returned for callers only; the playback code never uses it.
     */
    private VideoAdContainer adContainer = null;

    /**
     * One shared helper per process, so a new callback or play call replaces the previous one for
     * every caller.
     */
    private static VideoPlayerHelper INSTANCE = new VideoPlayerHelper();

    public static VideoPlayerHelper getInstance() {
        return INSTANCE;
    }

    private PlayerCallback callback;

    /**
     * Duration in milliseconds from MediaPlayer, or 0 before play and after release.
     */
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    private MediaPlayer player;

    /**
     * Ignored until play has created a player, so the surface must be attached after play.
     */
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setAdContainer(VideoAdContainer adContainer) {
        this.adContainer = adContainer;
    }

    public void play(String videoUrl) {
        // A new player replaces the field on every call, so the other methods control only the
        // most recent one.
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(videoUrl);
            // Preparation finishes in the background; only after onReady is it valid to call
            // resume.
            player.prepareAsync();
        } catch (IOException e) {
            // A data source failure is reported to the callback as an error, and callback.onReady
            // is then never reached.
            e.printStackTrace();
            notifyError();
        }
        // The callback is looked up when preparation completes, so one registered after play is
        // still notified.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (callback != null) {
                    callback.onReady();
                }
            }
        });
    }

    public VideoAdContainer getAdContainer() {
        return adContainer;
    }

    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    /**
     * Zero gain on both channels mutes the sound while playback keeps running; unmute sets full
     * gain 1.0.
     */
    public void mute() {
        if (player != null) {
            player.setVolume(0, 0);
        }
    }

    public void resumeAd() {
        if (callback != null) {
            callback.onResume();
        }
    }

    public void startAd() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public void notifyPrepared() {
        if (callback != null) {
            callback.onPrepared3();
        }
    }

    public void notifyCompleted() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void notifyError() {
        if (callback != null) {
            callback.onError();
        }
    }

    public void notifyClick() {
        if (callback != null) {
            callback.onClick();
        }
    }

    public void notifyClose() {
        if (callback != null) {
            callback.onClose();
        }
    }

    public void notifyProgress() {
        if (callback != null) {
            callback.onProgress();
        }
    }

    public void notifyVideoStart() {
        if (callback != null) {
            callback.onVideoStart();
        }
    }

    /**
     * Pausing is skipped unless playback is running, so a prepared-but-unstarted or paused player
     * is left as is.
     */
    public void pause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    /**
     * Stops running playback first, releases the player, and nulls the field so later calls do
     * nothing until play runs again.
     */
    public void release() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Unlike resumeAd, which only notifies the callback, this starts the MediaPlayer itself,
     * either from prepared or from paused.
     */
    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    public void unmute() {
        if (player != null) {
            player.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * onReady comes from MediaPlayer preparation and onError also from a failed play; every other
     * method fires only through its notify, startAd or resumeAd method.
     */
    public interface PlayerCallback {
        void onStart();

        void onComplete();

        void onClick();

        void onError();

        void onPrepared3();

        void onClose();

        void onProgress();

        void onResume();

        void onReady();

        void onVideoStart();
    }
}
