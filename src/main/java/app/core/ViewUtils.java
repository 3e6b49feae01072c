/*
 * Logging helpers that name their caller by reading a fresh stack trace, all under one tag at
 * different levels.
 */
package app.core;

import android.util.Log;

/**
 * The screens' debug log points: each writes the calling method to the log.
 */
public final class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /** Logs the caller at debug level. */
    public static void trace() {
        Log.d(TAG, caller());
    }

    /** Logs an error caught by the caller. */
    public static void logError() {
        Log.e(TAG, "error caught in " + caller());
    }

    /** Logs that the caller re-measured or refreshed its view. */
    public static void refresh() {
        Log.v(TAG, "refresh in " + caller());
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 0 is caller() and index 1 is the public helper, so index 2 is the method that
        // called trace, logError or refresh; a shorter stack falls back to its last frame.
        StackTraceElement element = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        return element.getClassName() + "." + element.getMethodName();
    }
}
