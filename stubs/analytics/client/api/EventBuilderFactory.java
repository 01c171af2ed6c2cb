package analytics.client.api;

/**
 * Stand-in for the analytics client (see EventManager).
 */
public class EventBuilderFactory {
    public static EventBuilder create(String name) {
        return new MonitorTrackEvent(name);
    }
}
