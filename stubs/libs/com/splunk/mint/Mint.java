package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Splunk MINT's static crash-report calls: the session is noted and exceptions
 * reported are written to the log.
 */
public final class Mint {

    private static String apiKey;

    private Mint() {
    }

    public static void initAndStartSession(Context context, String key) {
        apiKey = key;
        Log.i("Mint", "session started for " + context.getPackageName());
    }

    public static void logException(String key, String value, Exception exception) {
        Log.e("Mint", key + "=" + value + (apiKey == null ? " (no session)" : ""), exception);
    }

    public static void logException(Exception exception) {
        Log.e("Mint", apiKey == null ? "(no session)" : "", exception);
    }
}
