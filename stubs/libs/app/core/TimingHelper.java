// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps a timing log's report parameters: a later value of a key replaces the earlier one. */
public class TimingHelper {
    public TimingHelper forKey(String key) {
        return this;
    }

    public void put(Map<String, String> params, String key, String value) {
        params.put(key, value);
    }

    /** The parent's parameters with the child's on top. */
    public Map<String, String> merge(Map<String, String> child, Map<String, String> parent) {
        Map<String, String> merged = new LinkedHashMap<>(parent);
        merged.putAll(child);
        return merged;
    }
}
