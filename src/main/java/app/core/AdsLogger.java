/*
 * Writes verbose ad messages under the "Ads" tag, only when the verbose log level is loggable and
 * the shared global debug flag is set.
 */
package app.core;

import android.support.annotation.Keep;
import android.util.Log;

@Keep
public final class AdsLogger extends DebugLogger {
    public static boolean isDebugEnabled() {
        return GlobalFlags.debugFlag.get().booleanValue();
    }

    public static boolean isVerboseLoggable() {
        // Both this check and the debug flag must pass.
        return isLoggable(Log.VERBOSE) && isDebugEnabled();
    }

    public static void logVerbose(String message) {
        if (isVerboseLoggable()) {
            Log.v("Ads", message);
        }
    }
}
