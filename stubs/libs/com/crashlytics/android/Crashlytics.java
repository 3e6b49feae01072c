package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics' static crash-report calls: exceptions reported are written to the log.
 */
public final class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        // Only logged here; Crashlytics itself records it as a non-fatal issue.
        Log.e("Crashlytics", "reported", throwable);
    }
}
