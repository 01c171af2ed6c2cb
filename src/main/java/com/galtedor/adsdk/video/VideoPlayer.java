/*
 * Wraps one Android MediaPlayer in a shared, eagerly created instance that plays a video ad from a
 * URL and relays ad lifecycle events to one registered listener. The expected sequence is
 * setListener, then play, which prepares asynchronously and raises onReady once the media can
 * start; setSurface and startPlayback then attach output and begin playback, and release tears the
 * player down. While no player exists, before play or after release, the size, duration, volume,
 * pause and start methods return 0 or do nothing. The notify, startAd and resumeAd methods never
 * touch the player and only forward events to the listener when one is set.
 */
package com.galtedor.adsdk.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class VideoPlayer {
    /**
     * Kept only for callers through the setter and getter; no playback code reads it.
     */
    private VideoAdContainer adContainer = null;

    /**
     * All callers share this one object, so a later setListener or play replaces the earlier
     * listener or player for everyone.
     */
    private static VideoPlayer INSTANCE = new VideoPlayer();

    public static VideoPlayer getInstance() {
        return INSTANCE;
    }

    private PlayerListener listener;

    /**
     * MediaPlayer reports milliseconds; 0 stands in when no player exists.
     */
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    private MediaPlayer player;

    /**
     * A surface passed before play is dropped because the player does not exist yet, so attach it
     * after play.
     */
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setAdContainer(VideoAdContainer adContainer) {
        this.adContainer = adContainer;
    }

    public void play(String videoUrl) {
        // Each call builds a new MediaPlayer and overwrites the field, so the getters and controls
        // below always act on the latest one.
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(videoUrl);
            // prepareAsync returns at once; readiness arrives later through the prepared listener,
            // so callers should wait for onReady before calling startPlayback.
            player.prepareAsync();
        } catch (IOException e) {
            // A data source failure is reported to the listener as an error; the player stays
            // assigned.
            e.printStackTrace();
            notifyError();
        }
        // The listener field is read when preparation finishes, not here, so a listener set after
        // play still receives onReady.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) {
                    listener.onReady();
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
     * Setting both left and right volume to 0 silences the ad without pausing it; unmute restores
     * 1.0.
     */
    public void mute() {
        if (player != null) {
            player.setVolume(0, 0);
        }
    }

    public void resumeAd() {
        if (listener != null) {
            listener.onResume();
        }
    }

    public void startAd() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void notifyPrepared() {
        if (listener != null) {
            listener.onPrepared2();
        }
    }

    public void notifySkipped() { //跳过
        if (listener != null) {
            listener.onSkipped();
        }
    }

    public void notifyCompleted() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void notifyError() {
        if (listener != null) {
            listener.onError();
        }
    }

    public void notifyClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    public void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void notifyProgress() {
        if (listener != null) {
            listener.onProgress();
        }
    }

    public void notifyVideoStart() {
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    /**
     * The isPlaying check makes this a no-op when the player is only prepared or already paused.
     */
    public void pause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    /**
     * Stops an active playback before freeing native resources, then clears the field so every
     * player-backed method is a no-op until the next play.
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
     * Starts a prepared player or resumes a paused one; does nothing before play or after release.
     */
    public void startPlayback() {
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
     * Of these callbacks only onReady is raised by the MediaPlayer itself, and onError also by
     * play's failure path; each other one fires only when its matching notify, startAd or resumeAd
     * method is called.
     */
    public interface PlayerListener {
        void onStart();

        void onComplete();

        void onClick();

        void onError();

        void onPrepared2();

        void onClose();

        void onProgress();

        void onResume();

        void onReady();

        void onSkipped();

        void onVideoStart();
    }
}
