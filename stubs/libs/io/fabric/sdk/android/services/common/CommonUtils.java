// Stand-in for the analytics SDK's common helpers (no registry serves it at the version this code
// was built on). Members the code calls only.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.util.Log;

public final class CommonUtils {
    private static final String TAG = "Fabric";

    private CommonUtils() {
    }

    /** Logs a message at debug level. */
    public static void logControlled(Context context, String message) {
        Log.d(TAG, message);
    }

    /** Marks a debug point; the callers pass no message. */
    public static void logControlled(Context context) {
        Log.d(TAG, "event: " + (context != null ? context.getPackageName() : ""));
    }

    /** Marks an error point; the callers pass no message. */
    public static void logControlledError(Context context) {
        Log.e(TAG, "error: " + (context != null ? context.getPackageName() : ""));
    }
}
