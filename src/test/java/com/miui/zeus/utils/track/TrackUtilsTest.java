/*
 * Tests that each TrackUtils entry point ends as a record in the analytics client stub, with the
 * tracker key, the app id, the track type and the event's name and parameters. The expected values
 * show the default app id is the app's package, while async events go out under
 * com.miui.systemAdSolution. In regions that need a GUID, this happens only with the user's upload
 * consent.
 */
package com.miui.zeus.utils.track;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.galtedor.adsdk.AdServer;
import com.miui.zeus.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import analytics.client.api.EventBuilderFactory;
import analytics.client.api.EventManager;
import analytics.client.api.MonitorTrackEvent;

@RunWith(RobolectricTestRunner.class)
public class TrackUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The singleton's record list survives between tests, so before marks where the records of the
     * current test start.
     */
    private List<EventManager.Record> tracked;
    private int before;

    @Before
    public void setUp() {
        AppUtils.setContext(app);
        tracked = EventManager.getInstance(app).getTracked();
        before = tracked.size();
    }

    /**
     * Formats the records added since the mark, one per line, then moves the mark, so each
     * assertion sees only the calls made just before it.
     */
    private String since() {
        StringBuilder s = new StringBuilder();
        for (EventManager.Record r : tracked.subList(before, tracked.size())) {
            s.append(r.tracker).append(' ').append(r.appId).append(' ').append(r.type).append(' ').append(r.event).append('\n');
        }
        before = tracked.size();
        return s.toString();
    }

    @Test
    public void eventsReachTheAnalyticsClient() throws Exception {
        TrackUtils.track(EventBuilderFactory.create("open").addParam("k", "v"), "key");
        // A plain track uses the app's own package as the app id and the default track type.
        assertEquals("key com.galtedor.mergeplane.mi TYPE_DEFAULT open{k=v} monitors=[]\n", since());

        TrackUtils.trackWithMonitors(TrackAction.VIEW, "banner", "key", new HashSet<>(Collections.singletonList("http://m/1")));
        // The event is named after the action, with ex set to the given extra, n=0 and e set to
        // the action, and the monitor URL set is attached to it.
        assertEquals("key com.galtedor.mergeplane.mi TYPE_DEFAULT VIEW{ex=banner, n=0, e=VIEW} monitors=[http://m/1]\n", since());

        // One event per array element, each under the given package instead of the app's.
        TrackUtils.trackAllInPackage(TrackAction.CLICK, new String[]{"a", "b"}, "key", "com.other", null);
        assertEquals("key com.other TYPE_DEFAULT CLICK{ex=a, n=0, e=CLICK} monitors=[]\n"
                + "key com.other TYPE_DEFAULT CLICK{ex=b, n=0, e=CLICK} monitors=[]\n", since());

        Map<String, String> map = new LinkedHashMap<>();
        map.put("e", "SHOW");
        map.put("x", "1");
        // The event is named by the map's "e" value and keeps the map's order of parameters, which
        // is why a LinkedHashMap is used.
        TrackUtils.trackFromMap("key", "com.other", map);
        assertEquals("key com.other TYPE_DEFAULT SHOW{e=SHOW, x=1} monitors=[]\n", since());

        // The event is tracked on another thread, so the test waits until the list grows before
        // reading it.
        TrackUtils.trackAsync("key", EventBuilderFactory.create("bg"));
        AdServer.await(() -> tracked.size() > before);
        assertEquals("key com.miui.systemAdSolution TYPE_DEFAULT bg{} monitors=[]\n", since());
    }

    @Test
    public void mimosdkKeysReportUnderTheSdkAppId() {
        // A key such as mimosdk_key moves the report to the sdk.union.mimo app id.
        TrackUtils.trackAll(TrackAction.VIEW, new String[]{"a"}, "mimosdk_key", null);
        assertEquals("mimosdk_key sdk.union.mimo TYPE_DEFAULT VIEW{ex=a, n=0, e=VIEW} monitors=[]\n", since());
        // An empty array and an empty extra each produce no record at all.
        TrackUtils.trackAll(TrackAction.VIEW, new String[0], "key", null);
        TrackUtils.trackWithMonitors(TrackAction.VIEW, "", "key", null);
        assertEquals("", since());
    }

    @Test
    public void asyncTrackingNeedsConsentWhereAGuidIsRequired() throws Exception {
        // With region DE and upload_log_pref 0, trackAsync tracks nothing; since there is no
        // record to wait for, a fixed 200 ms sleep gives the background work time to finish before
        // the list is checked.
        ShadowSystemProperties.override("ro.miui.region", "DE");
        Settings.Secure.putInt(app.getContentResolver(), "upload_log_pref", 0);
        TrackUtils.trackAsync("key", EventBuilderFactory.create("bg"));
        Thread.sleep(200);
        assertEquals("", since());

        // With consent set to 1, the same call is tracked, now with TYPE_GUID.
        Settings.Secure.putInt(app.getContentResolver(), "upload_log_pref", 1);
        TrackUtils.trackAsync("key", EventBuilderFactory.create("bg"));
        AdServer.await(() -> tracked.size() > before);
        assertEquals("key com.miui.systemAdSolution TYPE_GUID bg{} monitors=[]\n", since());
    }
}
