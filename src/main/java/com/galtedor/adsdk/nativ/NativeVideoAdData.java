/*
 * Turns a click on a native video ad into an action. clickToGo first tries the deep link and, when
 * no activity resolves it or opening fails, falls back to handleClickLink with ad_url. That method
 * opens the URL in WebViewActivity when interact_type is 0; for any other value it derives a
 * package name and APK file name, then launches the app if it is installed or hands a DownloadInfo
 * to ApkDownloader.
 */
package com.galtedor.adsdk.nativ;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galtedor.adsdk.WebViewActivity;
import com.galtedor.adsdk.data.AdBaseData;
import com.galtedor.adsdk.data.AdData;
import com.galtedor.adsdk.data.DownloadInfo;
import com.galtedor.adsdk.comm.AppInfoUtil;
import com.galtedor.adsdk.comm.ApkDownloader;

import java.io.File;

public class NativeVideoAdData extends AdBaseData {

    public static final String TAG = "NativeVideoAdData";

    private static final String APK_SUFFIX = ".apk";

    /**
     * Public playback flags for callers; this class only gives them their initial false values.
     */
    public boolean mIsVideoStarted = false;
    public boolean mIsVideoEnd = false;

    private Context mContext;

    public NativeVideoAdData(Context context) {
        super(context);
        mContext = context;
    }

    public void clickToGo() {
        Log.i(TAG, "click to go");
        // A null or empty deep link skips straight to the ad_url path.
        if (deep_link != null && deep_link.length() > 0) {
            try {
                Intent dpintent = new Intent(Intent.ACTION_VIEW, Uri.parse(deep_link));
                // Starting an activity from a context that may not be an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                dpintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PackageManager packageManager = mContext.getPackageManager();
                // Checks that some activity handles the link before starting it, so an unhandled
                // link falls through to ad_url instead of throwing ActivityNotFoundException.
                boolean isInstall = !packageManager.queryIntentActivities(dpintent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
                Log.i(TAG, "isInstall: " + isInstall);
                if (isInstall) {
                    mContext.startActivity(dpintent);
                    return;
                }
            } catch (Throwable t) {
                // Any failure, such as a malformed URI or a refused start, is logged and then
                // falls through to ad_url.
                Log.e(TAG, "e: " + t.toString());
            }
        }
        handleClickLink(ad_url);
    }

    private void handleClickLink(String url) {
        if (interact_type == 0) {
            Intent i = new Intent(mContext, WebViewActivity.class);
            i.putExtra("click_url", url);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else {
            Uri u = Uri.parse(url);
            String fsname = u.getQueryParameter("fsname");
            String fileName = AdData.guessFileNameFromUrl(url);
            String packageName = null;
            String downloadIconUrl = icon_url;
            String downloadTitle = title;

            // package_name wins; otherwise the part of fsname before the first underscore is used,
            // so "abc_1.apk" gives "abc".
            if (TextUtils.isEmpty(package_name)) {
                if (!TextUtils.isEmpty(fsname)) {
                    packageName = fsname.split("_")[0];
                }
            } else {
                packageName = package_name;
            }
            // File name order: fsname, then packageName plus ".apk", else the name guessed from
            // the URL.
            if (!TextUtils.isEmpty(fsname)) {
                fileName = fsname;
            } else if (!TextUtils.isEmpty(packageName)) {
                fileName = packageName + APK_SUFFIX;
            }
            if (!TextUtils.isEmpty(fileName)) {
                // getName drops any directory part, so "a/b/x.apk" becomes "x.apk".
                fileName = new File(fileName).getName();
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = "dl.apk";
            }
            // Example: "abc_1" becomes "abc_1.apk", while "x.apk" is left alone.
            if (!fileName.endsWith(APK_SUFFIX)) {
                fileName = fileName + APK_SUFFIX;
            }

            Log.i(TAG, "fsname:" + packageName + ",fileName = " + fileName);
            DownloadInfo downloadInfo = new DownloadInfo.Builder()
                    .setFileName(fileName)
                    .setIconUrl(downloadIconUrl)
                    .setUrl(url)
                    .setTitle(downloadTitle)
                    .build();

            // An installed app is launched instead of downloading; if it has no launch intent,
            // nothing happens.
            if (!TextUtils.isEmpty(packageName) && AppInfoUtil.isAppInstalled(mContext, packageName)) {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    mContext.startActivity(intent);
                }
            } else {
                ApkDownloader.getInstance().download(mContext, downloadInfo);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return description;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public int getSkipTime() {
        // Integer division truncates, so a duration of 30 gives 7.
        return duration / 4;
    }

    public int getInteractType() {
        return interact_type;
    }
}
