/*
 * Sends analytics events through one shared EventManager obtained when the class loads, routing
 * each event to the tracker for its config key. The synchronous entry points build or accept an
 * EventBuilder, default the app id to the host package, and all funnel into sendTrack, which swaps
 * the app id by config-key prefix. trackAsync instead runs on the shared TaskExecutor under a
 * fixed app id, and it is the only path gated by isTrackAllowed.
 */
package com.miui.zeus.utils.track;

import analytics.client.api.EventBuilder;
import analytics.client.api.EventBuilderFactory;
import analytics.client.api.EventManager;
import analytics.client.api.MonitorTrackEvent;
import analytics.client.api.TrackConstants;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppUtils;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.DeviceUtils;
import com.miui.zeus.utils.TaskExecutor;
import com.miui.zeus.utils.device.DeviceInfo;
import com.miui.zeus.utils.task.NamedTask;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class TrackUtils {
    private static final String TAG = "TrackUtils";

    private static EventManager tracker;

    static {
        // Runs once at class load, so the context and debug flag are whatever AppUtils reports at
        // that moment.
        tracker = EventManager.getInstance(AppUtils.getContext());
        tracker.setDebugEnabled(AppUtils.isDebugEnabled());
    }

    private TrackUtils() {}

    // Config keys with the "mimosdk_" prefix are reported under the SDK's own app id.
    private static String resolveAppId(String configKey, String appId) {
        return !TextUtils.isEmpty(configKey) && configKey.startsWith("mimosdk_")
                ? "sdk.union.mimo" : appId;
    }

    public static void track(EventBuilder eventBuilder, String configKey) {
        sendTrack(eventBuilder, configKey, AppUtils.getContext().getPackageName());
    }

    private static void sendTrack(EventBuilder eventBuilder, String configKey,
                                  String appId) {
        // A null builder or an empty config key drops the event without logging.
        if (eventBuilder != null && !TextUtils.isEmpty(configKey)) {
            final String id = resolveAppId(configKey, appId);
            Logger.debug(TAG, "Track, AppId: " + id + ", ConfigKey: " + configKey
                    + ", Action: " + eventBuilder);
            tracker.getTracker(configKey).track(id, eventBuilder);
        }
    }

    public static void trackWithMonitors(TrackAction trackAction, String category, String configKey,
                                         Set<String> monitors) {
        trackWithMonitorsInPackage(trackAction, category, configKey,
                AppUtils.getContext().getPackageName(), monitors);
    }

    public static void trackWithMonitorsInPackage(TrackAction trackAction, String category,
                                                  String configKey, String appId,
                                                  Set<String> monitors) {
        if (trackAction != null && !TextUtils.isEmpty(category) && tracker != null
                && !TextUtils.isEmpty(configKey)) {
            final String action = trackAction.name();
            final Context context = AppUtils.getContext();
            // Each event carries the category as ex and the current network state as n. It also
            // carries the action name, both as the event name and as e.
            EventBuilder e = EventBuilderFactory.create(action)
                    .addParam("ex", category)
                    .addParam("n", DeviceInfo.getNetworkState(context))
                    .addParam("e", action);
            // Monitor URLs are attached only when the factory returned a MonitorTrackEvent, and
            // are otherwise ignored. The set is copied into a new list, so later changes to the
            // caller's set do not reach the event.
            if (CollectionUtils.isNotEmpty(monitors) && e instanceof MonitorTrackEvent) {
                ((MonitorTrackEvent) e).setMonitorUrls(new ArrayList<>(monitors));
                // The joined string is only for the debug log and ends with a trailing comma, such
                // as "a,b,".
                StringBuffer sb = new StringBuffer();
                for (String monitor : monitors) {
                    sb.append(monitor).append(",");
                }
                Logger.debug(TAG, "The third monitor urls is " + sb);
            }
            Logger.info(TAG, "Track " + action + " " + category);
            sendTrack(e, configKey, appId);
        }
    }

    public static void trackAll(TrackAction trackAction, String[] categories, String configKey,
                                Set<String> monitors) {
        trackAllInPackage(trackAction, categories, configKey,
                AppUtils.getContext().getPackageName(), monitors);
    }

    public static void trackAllInPackage(TrackAction trackAction, String[] categories,
                                                   String configKey, String appId,
                                                   Set<String> monitors) {
        // Sends one separate event per category, and each call revalidates its own arguments, so a
        // null or empty category entry is skipped on its own.
        if (!CollectionUtils.isEmpty(categories) && !TextUtils.isEmpty(configKey)) {
            for (String category : categories) {
                trackWithMonitorsInPackage(trackAction, category,
                        configKey, appId, monitors);
            }
        }
    }

    public static void trackAsync(final String configKey, final EventBuilder event) {
        if (!isTrackAllowed()) {
            Logger.warn(TAG, "Track is not allowed.");
        } else if (event == null || TextUtils.isEmpty(configKey)) {
            Logger.warn(TAG, "Empty config key or null action");
        } else {
            TaskExecutor.EXECUTOR.execute(new NamedTask(TAG, "doTrack") {
                @Override
                protected void execute() {
                    // Uses a fixed app id instead of resolveAppId, and the track type is read when
                    // the task runs, not when it is queued.
                    TrackUtils.tracker.getTracker(configKey).track("com.miui.systemAdSolution", event, getTrackType());
                }
            });
        }
    }

    public static void trackFromMap(String configKey, String appId, Map<String, String> map) {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(configKey) && !CollectionUtils.isEmpty(map)) {
            // The event name comes from the map's "e" entry, and the loop then adds that entry
            // again as an ordinary parameter along with every other pair.
            EventBuilder eventBuilder = EventBuilderFactory.create(map.get("e"));
            for (Map.Entry<String, String> entry : map.entrySet()) {
                eventBuilder.addParam(entry.getKey(), entry.getValue());
                Log.i(Logger.buildTag(TAG), String.format("%s:%s", entry.getKey(), entry.getValue()));
            }
            Log.i(Logger.buildTag(TAG), "appId:" + appId);
            sendTrack(eventBuilder, configKey, appId);
        }
    }

    private static TrackConstants.TrackType getTrackType() {
        // Uses GUID-typed tracking whenever the device reports that a GUID is required.
        return !DeviceUtils.isGuidRequired() ? TrackConstants.TrackType.TYPE_DEFAULT : TrackConstants.TrackType.TYPE_GUID;
    }

    private static boolean isTrackAllowed() {
        // Tracking is allowed when no GUID is required, or when one is required and tracking is
        // enabled for the app context.
        return !DeviceUtils.isGuidRequired() || DeviceUtils.isTrackEnabled(AppUtils.getContext());
    }
}
