/*
 * Builds the identifying fields that go with every session event. The installation id is created
 * once and kept in the session_analytics preferences, so it survives restarts. The execution id is
 * new for each instance. App fields come from AppData and device fields from Build.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/** Who the events of a session come from: the app, its installation, this run and the device. */
public final class SessionMetadata {
    public final String appBundleId;
    public final String installationId;
    public final String executionId;
    public final String appVersionName;
    public final String osVersion;
    public final String deviceModel;

    public SessionMetadata(Context context) {
        AppData app = new AppData(context);
        SharedPreferences prefs = context.getSharedPreferences("session_analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("installation_id", null);
        // Only on the first run is there no stored id. A random UUID is then saved with apply(),
        // which writes in the background, and later instances read it back.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installation_id", id).apply();
        }
        appBundleId = app.packageName;
        installationId = id;
        // A new value for each instance, so two SessionMetadata objects in the same process have
        // different execution ids.
        executionId = UUID.randomUUID().toString();
        appVersionName = app.versionName;
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
    }
}
