package analytics.client.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics client (see EventManager): an event's name and parameters.
 */
public class EventBuilder {
    private final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

    EventBuilder(String name) {
        this.name = name;
    }

    public EventBuilder addParam(String key, Object value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return name + params;
    }
}
