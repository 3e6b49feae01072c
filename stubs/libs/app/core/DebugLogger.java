// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.util.Log;

/** The SDK's log, tag "Ads". */
public class DebugLogger {
    static final String TAG = "Ads";

    public static boolean isLoggable(int level) {
        return level >= Log.WARN || Log.isLoggable(TAG, level);
    }

    public static void debug(String message) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(TAG, message);
        }
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void log(String message, Throwable error) {
        Log.w(TAG, message, error);
    }
}
