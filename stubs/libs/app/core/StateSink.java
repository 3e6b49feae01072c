// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import java.util.HashMap;
import java.util.Map;

/** Keeps the SDK's saved states by key and reports exceptions caught by the SDK. */
public class StateSink {
    private final Map<String, ScrollState> states = new HashMap<>();

    public synchronized void store(String key, ScrollState state) {
        states.put(key, state);
    }

    public void reportException(Throwable error, String where) {
        DebugLogger.log("Exception in " + where, error);
    }
}
