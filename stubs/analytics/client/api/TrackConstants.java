package analytics.client.api;

/**
 * Stand-in for the analytics client (see EventManager).
 */
public class TrackConstants {
    public enum TrackType {
        TYPE_DEFAULT, TYPE_GUID
    }
}
