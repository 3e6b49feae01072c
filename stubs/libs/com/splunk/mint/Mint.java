/*
 * Stand-in for Splunk MINT's crash and error reporting (no registry serves the version this code
 * was built on). Only the calls the app makes: starting a session and reporting a caught
 * exception. With no MINT backend here, both go to the device log under the tag "Mint".
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void logException(Exception exception) {
        Log.w(TAG, "caught exception", exception);
    }
}
