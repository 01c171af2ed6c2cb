package analytics.client.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics client (see EventManager): an event that also carries the third
 * parties' monitor URLs.
 */
public class MonitorTrackEvent extends EventBuilder {
    private List<String> monitorUrls = new ArrayList<>();

    MonitorTrackEvent(String name) {
        super(name);
    }

    public void setMonitorUrls(List<String> monitorUrls) {
        this.monitorUrls = monitorUrls;
    }

    @Override
    public String toString() {
        return super.toString() + " monitors=" + monitorUrls;
    }
}
