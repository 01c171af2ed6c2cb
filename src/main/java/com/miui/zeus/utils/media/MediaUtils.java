/*
 * Reads video dimensions, presence of video and still frames through MediaMetadataRetriever,
 * creating a fresh retriever per call and releasing it in a finally block. Each public method
 * swallows retriever failures and falls back to a neutral value: 0 for dimensions, null for frames
 * and false for the video check. The width and height getters share extractMetadata, which opens a
 * Uri with the application context, while the path-based methods open local files directly.
 */
package com.miui.zeus.utils.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.utils.AppUtils;

import java.io.File;
import java.io.IOException;

public class MediaUtils {
    public static int getVideoHeight(Uri uri) {
        int height = 0;
        try {
            String heightStr = extractMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A missing value, or a digit string too large for an int such as 99999999999, is
            // absorbed by the catch and leaves 0.
            if (TextUtils.isDigitsOnly(heightStr)) {
                height = Integer.valueOf(heightStr);
            }
        } catch (Exception e) {
        }
        return height;
    }

    /**
     * The time is in microseconds, and OPTION_CLOSEST asks for the frame nearest that time rather
     * than the nearest sync frame. A missing file or any retriever error returns null.
     */
    public static Bitmap getFrameAtTime(long time, String path) throws IOException {
        Bitmap b = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                b = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
            } catch (IllegalArgumentException ex) {
            } catch (RuntimeException ex) {
            } finally {
                try {
                    retriever.release();
                } catch (RuntimeException ex) {
                }
            }
        }
        return b;
    }

    public static Bitmap getFrame(String path) throws IOException {
        // 1000 microseconds gives the frame about one millisecond into the video.
        return getFrameAtTime(1000L, path);
    }

    /**
     * Returns null for a null Uri, an unreadable source or a key the source does not report.
     */
    private static String extractMetadata(Uri uri, int key) {
        String keyData = null;
        if (null != uri) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(AppUtils.getContext(), uri);
                keyData = retriever.extractMetadata(key);
            } catch (Exception e) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ex) {
                }
            }
        }
        return keyData;
    }

    public static int getVideoWidth(Uri uri) {
        int width = 0;
        try {
            String widthStr = extractMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (TextUtils.isDigitsOnly(widthStr)) {
                width = Integer.valueOf(widthStr);
            }
        } catch (Exception e) {
        }
        return width;
    }

    /**
     * A file counts as a video here only if the retriever reports a has-video value.
     */
    public static boolean isVideoFile(String path) {
        boolean isVideo = false;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String hasVideo =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                isVideo = !TextUtils.isEmpty(hasVideo);
            } catch (Exception e) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ex) {
                }
            }
        }
        return isVideo;
    }
}
