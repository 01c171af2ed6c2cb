/*
 * Robolectric tests of InterstitialAd driven by AdServer, which runs on a MockWebServer. Each test
 * registers config and API replies, loads an ad and waits on the main looper until the listener
 * fires. Listener calls are recorded as strings in heard, so a whole callback sequence is checked
 * by comparing heard.toString(). The tests cover the show, impression, image, click and close
 * flow, falling back across sources, reuse of a config from an earlier load, and the error code
 * reported for each failing reply.
 */
package com.galtedor.adsdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galtedor.adsdk.AdServer;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private AdServer server;
    private Activity activity;
    /**
     * Shared by every listener built in load. Tests clear it between loads because the wait in
     * load returns as soon as the list is non-empty.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new AdServer per test sets the server address property to a fresh MockWebServer, and
        // tearDown clears it again.
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private String item() {
        // One ad item whose impression, click, image and landing links all point back at the mock
        // server, so the tests can count those requests.
        return "{\"ad_id\":\"a1\",\"interact_type\":0,\"title\":\"T\",\"description\":\"D\","
                + "\"impression_link\":[\"" + server.url("/imp?x=1") + "\"],"
                + "\"click_link\":[\"" + server.url("/clk?x=1") + "\"],"
                + "\"imgs\":[{\"url\":\"" + server.url("/img.png") + "\"}],"
                + "\"ad_url\":\"" + server.url("/landing") + "\"}";
    }

    private InterstitialAd load(String posId) throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "app1", posId, InterstitialAd.FULL_WIDTH, InterstitialAd.AUTO_HEIGHT);
        ad.setADListener(new InterstitialAd.InterstitialAdListener() {
            public void onNoAD() {
                heard.add("noAD");
            }

            public void onADReceive() {
                heard.add("receive");
            }

            public void onADError(int i) {
                heard.add("error " + i);
            }

            public void onADClicked() {
                heard.add("clicked");
            }
        });
        ad.loadAd();
        // Returns after the first listener callback of any kind. An error callback does not fail
        // load; callers assert on heard.
        AdServer.await(() -> !heard.isEmpty());
        return ad;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the final 0 is the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void loadShowClickAndClose() throws Exception {
        // Keys are matched by containment in insertion order, so /img.png, /config and /api each
        // reach their own reply.
        server.image("/img.png").reply("/config", 200, AdServer.config("pp")).reply("/api", 200, AdServer.ads("pos1", item()));
        InterstitialAd ad = load("pos1");
        assertEquals("[receive]", heard.toString());
        // The API request carries the app and position ids in its query, and a request also
        // carries the config's platform_pos_id pp.
        assertTrue(server.count("/api?app_id=app1&pos_id=pos1") == 1 && server.count("platform_pos_id=pp") == 1);

        ad.show();
        // The second show must not add a second impression; after the click the number of /imp?
        // requests is checked to be exactly 1.
        ad.show();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The impression link keeps its own query and gains num=1 plus the platform app and
        // position ids pa and pp from the config.
        AdServer.await(() -> server.count("/imp?x=1&num=1&p_app_id=pa&p_pos_id=pp") == 1);

        ImageView image = popup.getContentView().findViewById(R.id.sdk_ad_popupwindow_iv);
        AdServer.await(() -> image.getDrawable() instanceof BitmapDrawable);
        // 8 is the width of the PNG that AdServer.image serves, so this shows the downloaded image
        // is the one on screen.
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        touch(image, MotionEvent.ACTION_DOWN, 10, 20);
        // Down at (10, 20) and up at (11, 22) reappear as down_x, down_y, up_x and up_y in the
        // click report checked below.
        touch(image, MotionEvent.ACTION_UP, 11, 22);
        assertEquals("[receive, clicked]", heard.toString());
        // The click report is sent in the background, so it is awaited; width= follows the link's
        // own query.
        AdServer.await(() -> server.count("/clk?x=1&width=") == 1);
        assertTrue(server.count("&down_x=10&down_y=20&up_x=11&up_y=22&p_app_id=pa&p_pos_id=pp") == 1);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The landing page opens in WebViewActivity, with ad_url passed as the click_url extra.
        assertEquals(server.url("/landing"), opened.getStringExtra("click_url"));
        assertEquals(1, server.count("/imp?"));

        // The cancel icon in the popup closes it.
        popup.getContentView().findViewById(R.id.sdk_cancel_popupwindow_iv).performClick();
        assertFalse(popup.isShowing());
        ad.destroy();
    }

    @Test
    public void failingSourceFallsBackToTheNext() throws Exception {
        // Source p1 answers 500 and p2 answers with an ad. Because each /api request contains its
        // own platform_pos_id, the listener hears a single receive after two API calls.
        server.reply("platform_pos_id=p1", 500, "").reply("platform_pos_id=p2", 200, AdServer.ads("pos2", item()))
                .reply("/config", 200, AdServer.config("p1", "p2"));
        load("pos2");
        assertEquals("[receive]", heard.toString());
        assertEquals(2, server.count("/api?"));
    }

    @Test
    public void cachedConfigServesWhenTheServerFails() throws Exception {
        // The first load fetches the config successfully.
        server.reply("/config", 200, AdServer.config("pp")).reply("/api", 200, AdServer.ads("pos3", item()));
        load("pos3");
        heard.clear();
        // Overwriting the /config key keeps its place in the map but now answers 500, so the
        // second load must get by with the config from the first load.
        server.reply("/config", 500, "");
        load("pos3");
        assertEquals("[receive]", heard.toString());
        assertEquals(2, server.count("/api?"));
    }

    @Test
    public void errorCodes() throws Exception {
        // Each row holds the key to answer, its HTTP code, its body and the single callback
        // expected.
        String[][] cases = {
                {"/config", "500", "", "error -1"},
                {"/config", "200", "{\"ret\":5}", "error 5"},
                {"/config", "200", "{\"ret\":1,\"data\":[]}", "error -1"},
                {"/api", "500", "", "error 100503"},
                {"/api", "200", "{\"ret\":7}", "error 7"},
        };
        for (int i = 0; i < cases.length; i++) {
            heard.clear();
            // The working config is registered again in every round because an earlier row may
            // have replaced it with a failing one. The row's own reply then overrides /config or
            // /api.
            server.reply("/config", 200, AdServer.config("pp"))
                    .reply(cases[i][0], Integer.parseInt(cases[i][1]), cases[i][2]);
            // Each row loads a different position id, err0 to err4.
            InterstitialAd ad = load("err" + i);
            assertEquals(cases[i][0] + " " + cases[i][2], "[" + cases[i][3] + "]", heard.toString());
            ad.close();
            ad.destroy();
        }
    }
}
