/*
 * Runs the app's start once and prints what happens: the crash monitor and one tracked event
 * first, then an interstitial ad loaded from a local mock server and shown as a popup. Results are
 * printed rather than asserted; only the waits decide when each step may go on.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galtedor.adsdk.AdServer;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.interstitial.InterstitialAd;
import com.miui.zeus.crash.CrashMonitor;
import com.miui.zeus.utils.AppUtils;
import com.miui.zeus.utils.track.TrackUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import analytics.client.api.EventBuilderFactory;
import analytics.client.api.EventManager;

/**
 * The app's start (README): Robolectric creates HyApplication from the manifest, which prints the
 * game SDK's init line; then the game's part runs once against a MockWebServer ad server.
 * Run with mvn test -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The context is set first so that the helpers called next can reach the app.
        AppUtils.setContext(app);
        CrashMonitor.getInstance().init(app, "mergeplane");
        TrackUtils.track(EventBuilderFactory.create("game_start"), "mergeplane_start");
        System.out.println("Tracked: " + EventManager.getInstance(app).getTracked());

        // The server serves an image at /ad.png, a config body at /config and, at /api, one
        // interstitial ad for slot interstitial1 whose image, impression, click and landing URLs
        // all point back at the same server, so every request stays local.
        AdServer server = new AdServer();
        server.image("/ad.png").reply("/config", 200, AdServer.config("api1")).reply("/api", 200, AdServer.ads("interstitial1",
                "{\"ad_id\":\"1\",\"title\":\"Plane Ad\",\"interact_type\":0,\"imgs\":[{\"url\":\"" + server.url("/ad.png")
                        + "\"}],\"impression_link\":[\"" + server.url("/imp?ad=1") + "\"],\"click_link\":[\"" + server.url("/clk?ad=1") + "\"],\"ad_url\":\"" + server.url("/landing") + "\"}"));
        // setup() takes the activity through create, start and resume, so the popup below has a
        // live window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        InterstitialAd ad = new InterstitialAd(activity, "mergeplane", "interstitial1", InterstitialAd.FULL_WIDTH, InterstitialAd.AUTO_HEIGHT);
        ad.setADListener(new InterstitialAd.InterstitialAdListener() {
            public void onNoAD() {
                heard.add("onNoAD");
            }

            public void onADReceive() {
                heard.add("onADReceive");
            }

            public void onADError(int i) {
                heard.add("onADError " + i);
            }

            public void onADClicked() {
                heard.add("onADClicked");
            }
        });
        // Loading is asynchronous, so the test waits for any listener callback, whether success or
        // failure, before showing the ad.
        ad.loadAd();
        AdServer.await(() -> !heard.isEmpty());
        System.out.println("Interstitial listener heard: " + heard);
        ad.show();
        // The popup is taken from the application's shadow as the most recent one; the test then
        // waits until its image view holds a decoded bitmap and the server has received at least
        // one impression request.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ImageView image = popup.getContentView().findViewById(R.id.sdk_ad_popupwindow_iv);
        AdServer.await(() -> image.getDrawable() instanceof BitmapDrawable && server.count("/imp?") > 0);
        System.out.println("Popup showing: " + popup.isShowing() + ", image: " + image.getDrawable()
                + ", impressions sent: " + server.count("/imp?"));
        // Shuts the mock server down at the end of the test.
        server.stop();
    }
}
