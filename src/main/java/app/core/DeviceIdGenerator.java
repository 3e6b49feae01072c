/*
 * Builds identifiers from the device's ANDROID_ID. The session id is cached in a static field and
 * reused until createSessionId runs again. createUniqueId makes a fresh id on every call.
 */
package app.core;

import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;
import java.util.UUID;

public final class DeviceIdGenerator {

    /**
     * An empty value means no session has been created yet; hasSessionId and getSessionId both
     * test for it.
     */
    private static String lastSessionId = "";

    public static String createSessionId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Example: ANDROID_ID "abc" at 123 ms gives "ASabc123".
        String sessionId = "AS" + androidId + Calendar.getInstance().getTimeInMillis();
        lastSessionId = sessionId;
        return sessionId;
    }

    public static boolean hasSessionId() {
        return !lastSessionId.equals("");
    }

    public static String getSessionId(Context context) {
        if (lastSessionId.equals("")) {
            return createSessionId(context);
        }
        return lastSessionId;
    }

    public static String createUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "US" + androidId + UUID.randomUUID().toString();
    }
}
