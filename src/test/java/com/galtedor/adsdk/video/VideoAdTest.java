/*
 * Robolectric tests of RewardVideoAd and FullScreenVideoAd. Each test loads an ad from the mock
 * server, shows it, builds the player activity from the started intent and drives playback by
 * advancing the main looper one second at a time. A dynamic proxy records the name of each
 * callback in heard, so whole callback sequences are compared as strings. The checks cover the
 * countdown, skip and close controls, the choice of end card among image, HTML and cover, opening
 * the landing page, and a failed load.
 */
package com.galtedor.adsdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.galtedor.adsdk.AdServer;
import com.galtedor.adsdk.MHFullVideoActivity;
import com.galtedor.adsdk.MHRewardVideoActivity;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private AdServer server;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // The shadow player treats the video URL as lasting 5000 ms with no preparation delay, so
        // playback can be advanced by idling the looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("/v.mp4")), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * A listener of the given type that records the name of each call.
     */
    private <T> T recorder(Class<T> type) {
        // Every call only records its method name; arguments are ignored and null is returned.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            heard.add(method.getName());
            return null;
        }));
    }

    private String item(String endcard) {
        // skip_min_time 2000 is why the close or skip control appears after two seconds below. The
        // endcard text is spliced in as extra JSON fields.
        return "{\"title\":\"T\",\"description\":\"D\",\"interact_type\":0,\"skip_min_time\":2000,"
                + "\"endcard_range\":\"0\",\"ad_url\":\"" + server.url("/landing") + "\","
                + "\"video_url\":\"" + server.url("/v.mp4") + "\"," + endcard + "}";
    }

    private Activity game(String qualifiers) {
        // Sets the device orientation before the game activity is built.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shows the loaded ad and starts the screen it asked for, with a surface for its video.
     */
    private <T extends Activity> T show(Activity game, VideoAdLoader ad, Class<T> screen) {
        ad.show();
        // show starts the player screen from the game activity, so the intent is read from the
        // game's shadow.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen with that intent passes it whatever show put in it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TextureView texture = activity.findViewById(R.id.sdk_texture_view);
        // Calling the listener by hand gives the activity a surface so that playback can start.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // Runs the tasks that starting playback posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // Advancing one second at a time lets per-second tasks such as the countdown and
            // progress run at each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void rewardVideoPlaysToItsEndCard() throws Exception {
        // The reward item has a PNG end card served by the mock server and is_skip_30s set to
        // true.
        server.image("/end.png").reply("/config", 200, AdServer.config("pp")).reply("/api", 200,
                AdServer.ads("posr", item("\"endcard_url\":\"" + server.url("/end.png") + "\",\"is_skip_30s\":true")));
        Activity game = game("port");
        RewardVideoAd ad = new RewardVideoAd(game, "app1", "posr", recorder(VideoPlayerHelper.PlayerCallback.class));
        ad.loadAd();
        AdServer.await(() -> heard.contains("onReady"));
        // Reward ads are requested with count=1 and ad_type=3.
        assertEquals(1, server.count("/api?app_id=app1&pos_id=posr&count=1&ad_type=3"));

        MHRewardVideoActivity activity = show(game, ad, MHRewardVideoActivity.class);
        // The countdown starts at 2, from skip_min_time of 2000 ms.
        assertEquals("2", ((TextView) activity.findViewById(R.id.sdk_reward_countdown)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.sdk_reward_bar_2_ll));
        assertEquals("查看详情", ((TextView) activity.findViewById(R.id.sdk_reward_bar_action)).getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.sdk_reward_close));
        View mute = activity.findViewById(R.id.sdk_reward_mute);
        mute.performClick();
        // After one click the mute control is not selected.
        assertTrue(!mute.isSelected());

        // After 2 s the reward icon and close button are shown while the end card is still hidden.
        seconds(2);
        assertEquals(View.VISIBLE, visibility(activity, R.id.sdk_video_reward_icon));
        assertEquals(View.VISIBLE, visibility(activity, R.id.sdk_reward_close));
        assertEquals(View.GONE, visibility(activity, R.id.sdk_reward_endcard_iv));
        // At 5 s the 5000 ms video has ended: the end card is shown and the action bar is gone.
        seconds(3);
        assertEquals(View.VISIBLE, visibility(activity, R.id.sdk_reward_endcard_iv));
        assertEquals(View.VISIBLE, visibility(activity, R.id.sdk_reward_endcard_rl));
        assertEquals(View.GONE, visibility(activity, R.id.sdk_reward_bar));

        // The end card's action opens ad_url in WebViewActivity.
        activity.findViewById(R.id.sdk_reward_endcard_action).performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.url("/landing"), landing.getStringExtra("click_url"));
        activity.findViewById(R.id.sdk_reward_close).performClick();
        assertTrue(activity.isFinishing());
        // The full expected order of callbacks from preparation to close, with four onProgress
        // calls over the five seconds.
        assertEquals("[onPrepared3, onReady, onStart, onVideoStart, onProgress, onProgress, onProgress, onProgress, onResume, onClose]",
                heard.toString());
    }

    @Test
    public void fullVideoSkipsToItsEndCard() throws Exception {
        // A full-screen item with an HTML end card and a cover but no end card image.
        server.reply("/config", 200, AdServer.config("pp")).reply("/api", 200,
                AdServer.ads("posf", item("\"endcard_html\":\"<b>end</b>\",\"cover_url\":\"" + server.url("/c.png") + "\"")));
        // The full-screen ad is shown over a landscape game.
        Activity game = game("land");
        FullScreenVideoAd ad = new FullScreenVideoAd(game, "app1", "posf", recorder(VideoPlayer.PlayerListener.class));
        ad.loadAd();
        AdServer.await(() -> heard.contains("onReady"));

        MHFullVideoActivity activity = show(game, ad, MHFullVideoActivity.class);
        // The skip button stays hidden until skip_min_time of 2000 ms has passed.
        assertEquals(View.GONE, visibility(activity, R.id.sdk_reward_skip));
        seconds(2);
        assertEquals(View.VISIBLE, visibility(activity, R.id.sdk_reward_skip));
        activity.findViewById(R.id.sdk_reward_skip).performClick();
        // With no image URL, the HTML end card shows in the web view and the image layout is
        // hidden.
        assertEquals(View.VISIBLE, visibility(activity, R.id.sdk_reward_endcard_wb));
        assertEquals(View.GONE, visibility(activity, R.id.sdk_reward_endcard_iv_ll));
        // The action bar also opens the landing page.
        activity.findViewById(R.id.sdk_reward_bar).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.sdk_reward_close).performClick();
        assertTrue(activity.isFinishing());
        // Two onProgress calls for the two seconds played, then onSkipped instead of reaching the
        // end.
        assertEquals("[onPrepared2, onReady, onStart, onVideoStart, onProgress, onProgress, onSkipped, onResume, onClose]",
                heard.toString());
    }

    @Test
    public void endCardIsTheImageElseTheHtmlElseTheCover() {
        // Each row gives an image URL, HTML and a cover URL. The image wins, then the HTML, and
        // with neither the cover is shown in the image view.
        String[][] sources = {{"file:///none/e.png", "<b>end</b>", "file:///none/c.png"}, {"", "<b>end</b>", "file:///none/c.png"},
                {"", "", "file:///none/c.png"}};
        // The expected visibility of the image view and the web view for each row.
        int[][] shown = {{View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.VISIBLE, View.GONE}};
        for (int i = 0; i < sources.length; i++) {
            VideoAdContainer container = new VideoAdContainer(RuntimeEnvironment.getApplication());
            container.endcard_url = sources[i][0];
            container.endcard_html = sources[i][1];
            container.cover_url = sources[i][2];
            // The activity is built without an intent and gets its container from the VideoPlayer
            // singleton, so the container must be set first.
            VideoPlayer.getInstance().setAdContainer(container);
            MHFullVideoActivity activity = Robolectric.buildActivity(MHFullVideoActivity.class).setup().get();
            // Skip shows the end card right away, without any playback.
            activity.findViewById(R.id.sdk_reward_skip).performClick();
            assertEquals("case " + i, shown[i][0], visibility(activity, R.id.sdk_reward_endcard_iv));
            assertEquals("case " + i, shown[i][1], visibility(activity, R.id.sdk_reward_endcard_wb));
        }
    }

    @Test
    public void failedLoadTellsTheGameAndPlaysNothing() throws Exception {
        // A failing config fetch makes the load fail.
        server.reply("/config", 500, "");
        // Releases the shared player first so that a duration left over from an earlier test
        // cannot satisfy the final check.
        VideoPlayerHelper.getInstance().release();
        new RewardVideoAd(game("port"), "app1", "posr", recorder(VideoPlayerHelper.PlayerCallback.class)).loadAd();
        AdServer.await(() -> !heard.isEmpty());
        assertEquals("[onError]", heard.toString());
        // A duration of zero shows that no video was prepared.
        assertEquals(0, VideoPlayerHelper.getInstance().getDuration());
    }
}
