package com.galtedor.adsdk.comm;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.galtedor.adsdk.data.DownloadInfo;

/**
 * Downloads an ad's APK through the system's download service.
 */
public class ApkDownloader {
    private static final ApkDownloader INSTANCE = new ApkDownloader();

    public static ApkDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Queues the file at the info's URL under its file name in the app's download folder.
     */
    public void download(Context context, DownloadInfo info) {
        // The file lands in the app's external files directory under Downloads, with the info's
        // file name. The notification is shown while downloading and after completion.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url))
                .setTitle(info.title)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, info.fileName);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once, and the id is only logged, so progress and completion are not
        // followed here.
        long id = dm.enqueue(request);
        Log.i("ApkDownloader", "download " + info.fileName + ", id: " + id);
    }
}
