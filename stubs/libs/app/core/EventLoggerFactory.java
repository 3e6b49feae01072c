// Stand-in for the analytics SDK's bridge to Firebase Analytics (not served by any registry, nor is
// Firebase here): the logger it makes writes each forwarded event to the log under the tag "FA".
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

final class EventLoggerFactory {
    static final String TAG = "FA";

    private EventLoggerFactory() {
    }

    static EventLogger create(final Context source) {
        return new EventLogger() {
            @Override
            public void logEvent(String event, Bundle parameters) {
                logEvent("fab", event, parameters);
            }

            @Override
            public void logEvent(String origin, String event, Bundle parameters) {
                Log.i(TAG, source.getPackageName() + " " + origin + " " + event + " " + parameters);
            }
        };
    }
}
