/*
 * Robolectric tests of NativeAd and NativeAdData. They cover loading a list of ads from the mock
 * server, reporting exposure and clicks with the touch coordinates, the count and empty-result
 * rules, a per-period click limit, and listener callbacks for an ad of the KS native type. Each
 * load waits until the listener adds to heard, and onADLoaded keeps the list in loaded for later
 * checks.
 */
package com.galtedor.adsdk.nativ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galtedor.adsdk.AdServer;
import com.galtedor.adsdk.WebViewActivity;
import com.galtedor.adsdk.comm.AntiCheat;
import com.kwad.sdk.export.i.KsNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private AdServer server;
    private Application app;
    private final List<String> heard = new ArrayList<>();
    /**
     * Holds the list from the last onADLoaded; it keeps a previous load's list until the next one
     * replaces it.
     */
    private List<NativeAdData> loaded;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private String item(int i) {
        // Item i has its own title, description, image and icon values, plus impression, click and
        // landing links on the mock server tagged with i.
        return "{\"ad_id\":\"n" + i + "\",\"interact_type\":0,\"title\":\"T" + i + "\",\"description\":\"D" + i + "\","
                + "\"icon_url\":\"http://icon/" + i + "\",\"imgs\":[{\"url\":\"http://img/" + i + "\"}],"
                + "\"impression_link\":[\"" + server.url("/imp?n=" + i) + "\"],"
                + "\"click_link\":[\"" + server.url("/clk?n=" + i) + "\"],"
                + "\"ad_url\":\"" + server.url("/landing" + i) + "\"}";
    }

    private void load(NativeAd ad) throws Exception {
        ad.loadAd();
        AdServer.await(() -> !heard.isEmpty());
    }

    private NativeAd.NativeAdListener listener() {
        return new NativeAd.NativeAdListener() {
            public void onADLoaded(List<NativeAdData> adList) {
                loaded = adList;
                heard.add("loaded " + adList.size());
            }

            public void onADError(int error) {
                heard.add("error " + error);
            }

            public void onNoAD() {
                heard.add("noAD");
            }
        };
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void loadExposeAndClick() throws Exception {
        server.reply("/config", 200, AdServer.config("pp")).reply("/api", 200, AdServer.ads("pos1", item(0), item(1)));
        // The constructor's 2 and 1 show up in the API query as count=2 and ad_type=1.
        load(new NativeAd(app, "app1", "pos1", 2, 1, listener()));
        assertEquals("[loaded 2]", heard.toString());
        assertEquals(1, server.count("/api?app_id=app1&pos_id=pos1&count=2&ad_type=1"));
        // Uses the second item so that index-dependent values such as n=1 and T1 are checked.
        NativeAdData ad = loaded.get(1);
        assertEquals("T1 D1 http://img/1 http://icon/1 0", ad.getTitle() + " " + ad.getDesc() + " "
                + ad.getImgUrl() + " " + ad.getIconUrl() + " " + ad.getInteractType());

        View clickView = new View(app);
        // Exposing item 1 sends its impression link with num=2 and the platform ids pa and pp
        // appended.
        ad.onExposured(new FrameLayout(app), clickView);
        AdServer.await(() -> server.count("/imp?n=1&num=2&p_app_id=pa&p_pos_id=pp") == 1);
        touch(clickView, MotionEvent.ACTION_DOWN, 3, 4);
        // The touch coordinates (3, 4) and (5, 6) reach the click report. Width and height are 0
        // because the bare view was never laid out.
        touch(clickView, MotionEvent.ACTION_UP, 5, 6);
        // onClicked sends the click report and opens item 1's landing page.
        ad.onClicked(clickView);
        AdServer.await(() -> server.count("/clk?n=1&width=0&height=0&down_x=3&down_y=4&up_x=5&up_y=6&p_app_id=pa&p_pos_id=pp") == 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(server.url("/landing1"), opened.getStringExtra("click_url"));
    }

    @Test
    public void loadRules() throws Exception {
        server.reply("/config", 200, AdServer.config("pp")).reply("pos_id=full", 200, AdServer.ads("full", item(0), item(1), item(2)))
                .reply("pos_id=empty", 200, AdServer.ads("empty"));
        // Of the numbers 1, 3 and 2, the query shows count=3 and ad_type=1. Three items come back,
        // yet the listener receives 2 and the first item's real_num is 2.
        load(new NativeAd(app, "app1", "full", 1, 3, 2, listener()));
        assertEquals("[loaded 2]", heard.toString());
        assertEquals(1, server.count("/api?app_id=app1&pos_id=full&count=3&ad_type=1"));
        assertEquals(2, loaded.get(0).real_num);
        heard.clear();
        load(new NativeAd(app, "app1", "empty", 3, 1, listener()));
        // A successful reply with an empty list gives onNoAD, not an error.
        assertEquals("[noAD]", heard.toString());
    }

    @Test
    public void clicksPastTheLimitAreDropped() throws Exception {
        server.reply("/config", 200, AdServer.config("pp")).reply("/api", 200, AdServer.ads("pos1", item(0)));
        load(new NativeAd(app, "app1", "pos1", 1, 1, listener()));
        // Resets the click limiter so that clicks from earlier tests do not count here.
        freshPeriod();
        View clickView = new View(app);
        for (int i = 0; i < 6; i++) {
            // Six clicks in one normal period produce only five click reports.
            loaded.get(0).onClicked(clickView);
        }
        AdServer.await(() -> server.count("/clk?") == 5);
        // The extra wait gives a sixth report time to arrive, so a count still at 5 shows it was
        // dropped.
        Thread.sleep(300);
        assertEquals(5, server.count("/clk?"));
        // Resets again so later tests start from a fresh period.
        freshPeriod();
    }

    /**
     * Lets AntiCheat's periods run out, so clicks start counting from 0 in a normal period.
     */
    private static void freshPeriod() {
        AntiCheat.getInstance().countRequest();
        // Idling the main looper moves Robolectric's clock ten minutes ahead and runs the delayed
        // tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    }

    @Test
    public void ksAdReportsThroughTheListener() {
        // Built directly, without the server; the ad is of the KS native type and wraps a
        // KsNativeAd.
        NativeAdData ad = new NativeAdData(app);
        ad.setNativeType(NativeAdData.NATIVE_TYPE_KS);
        ad.setKSData(new KsNativeAd());
        ad.registerNativeListener(new NativeAdData.NativeAdListener() {
            public void onADClicked(int type) {
                heard.add("clicked " + type);
            }

            public void onADExposed(int type) {
                heard.add("exposed " + type);
            }

            public void onADClosed(int type) {
                heard.add("closed " + type);
            }
        });
        View clickView = new View(app);
        ad.onExposured(new FrameLayout(app), clickView);
        clickView.performClick();
        ad.setExpressAdCloseed();
        // Each callback receives 8 as its type for this ad.
        assertEquals("[exposed 8, clicked 8, closed 8]", heard.toString());
    }
}
