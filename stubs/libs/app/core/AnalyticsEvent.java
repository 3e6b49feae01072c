package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Answers SDK's custom event (the members its callers use): a name and text
 * attributes.
 */
public class AnalyticsEvent {
    public final String name;
    public final Attributes attributes = new Attributes();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public static class Attributes {
        public final Map<String, Object> map = new HashMap<>();

        public void put(String key, String value) {
            map.put(key, value);
        }
    }
}
