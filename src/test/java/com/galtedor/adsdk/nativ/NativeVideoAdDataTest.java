/*
 * Robolectric tests of NativeVideoAdData.clickToGo, which chooses where a click leads. For
 * interact type 0 that is a deep link an activity can handle, else the landing page in
 * WebViewActivity. For type 1 it is the launcher of the installed package, else a DownloadManager
 * request. downloadFileNames checks how the saved APK name comes from the fsname query, the
 * package name or the URL's last segment.
 */
package com.galtedor.adsdk.nativ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galtedor.adsdk.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoAdDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets only the fields clickToGo reads; the title becomes the download's title.
     */
    private NativeVideoAdData ad(int interactType, String adUrl, String packageName) {
        NativeVideoAdData ad = new NativeVideoAdData(app);
        ad.interact_type = interactType;
        ad.ad_url = adUrl;
        ad.package_name = packageName;
        ad.title = "Game";
        return ad;
    }

    /**
     * Registers an activity in the shadow package manager whose filter matches the given action
     * and category and, when the intent has data, its scheme, so the intent resolves to that
     * activity.
     */
    private static ComponentName addActivity(Intent intent, String packageName, String filterAction, String category) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(filterAction);
        filter.addCategory(category);
        if (intent.getData() != null) {
            filter.addDataScheme(intent.getData().getScheme());
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void clickOpensTheDeepLinkLandingPageInstalledAppOrDownload() throws Exception {
        NativeVideoAdData ad = ad(0, "http://ads/landing", "");
        ad.deep_link = "game://open";
        addActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")), "com.deep", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        ad.clickToGo();
        assertEquals("game://open", shadowOf(app).getNextStartedActivity().getDataString());

        // The same ad without a deep link opens ad_url in WebViewActivity.
        ad(0, "http://ads/landing", "").clickToGo();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://ads/landing", landing.getStringExtra("click_url"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The installed package gets a MAIN/LAUNCHER activity, which a type 1 click starts instead
        // of downloading.
        addActivity(new Intent(Intent.ACTION_MAIN), "com.installed", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        ad(1, "http://ads/dl/game.apk", "com.installed").clickToGo();
        assertEquals("com.installed", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // A package that is not installed leads to a download of ad_url, titled with the ad's
        // title, into a file named after the package.
        ad(1, "http://ads/dl/game.apk", "com.missing").clickToGo();
        DownloadManager.Request request = lastDownload();
        assertEquals(Uri.parse("http://ads/dl/game.apk"), shadowOf(request).getUri());
        assertEquals("Game", shadowOf(request).getTitle().toString());
        assertEquals("com.missing.apk", shadowOf(request).getDestination().getLastPathSegment());
    }

    @Test
    public void downloadFileNames() {
        // Rows hold ad_url, package_name and the expected file name. fsname wins and gains .apk
        // when it lacks it. Otherwise the package name plus .apk is used, and otherwise the URL's
        // last path segment plus .apk, so game.zip becomes game.zip.apk and the URL ending in /dl/
        // gives dl.apk.
        String[][] cases = {
                {"http://ads/dl/x.apk?fsname=com.fs_12.apk", "", "com.fs_12.apk"},
                {"http://ads/dl/x.apk?fsname=com.fs_12", "", "com.fs_12.apk"},
                {"http://ads/dl/x.apk", "com.pkg", "com.pkg.apk"},
                {"http://ads/dl/game.zip", "", "game.zip.apk"},
                {"http://ads/dl/", "", "dl.apk"},
        };
        for (String[] c : cases) {
            ad(1, c[0], c[1]).clickToGo();
            assertEquals(c[0], c[2], shadowOf(lastDownload()).getDestination().getLastPathSegment());
        }
    }

    private DownloadManager.Request lastDownload() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The newest request is the last one recorded, at index count - 1.
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }
}
