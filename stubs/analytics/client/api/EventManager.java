package analytics.client.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics client, whose service can't be had here: each tracked event is
 * recorded with its tracker, app id and type, and logged, instead of being uploaded.
 */
public class EventManager {
    private static final String TAG = "EventManager";
    private static EventManager instance;

    private final List<Record> tracked = Collections.synchronizedList(new ArrayList<Record>());
    private boolean debugEnabled;

    public static synchronized EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public Tracker getTracker(String name) {
        return new Tracker(name);
    }

    /**
     * What has been tracked so far, oldest first.
     */
    public List<Record> getTracked() {
        return tracked;
    }

    public class Tracker {
        private final String name;

        Tracker(String name) {
            this.name = name;
        }

        public void track(String appId, EventBuilder event) {
            track(appId, event, TrackConstants.TrackType.TYPE_DEFAULT);
        }

        public void track(String appId, EventBuilder event, TrackConstants.TrackType type) {
            Record record = new Record(name, appId, event, type);
            tracked.add(record);
            Log.i(TAG, (debugEnabled ? "[debug] " : "") + record);
        }
    }

    public static class Record {
        public final String tracker;
        public final String appId;
        public final EventBuilder event;
        public final TrackConstants.TrackType type;

        Record(String tracker, String appId, EventBuilder event, TrackConstants.TrackType type) {
            this.tracker = tracker;
            this.appId = appId;
            this.event = event;
            this.type = type;
        }

        @Override
        public String toString() {
            return tracker + " " + appId + " " + type + " " + event;
        }
    }
}
