/*
 * Reads the key from the package's own ApplicationInfo, requested with GET_META_DATA so that its
 * metaData bundle is filled in; a missing bundle, a missing entry or an unknown package all give
 * null.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The analytics API key, from the manifest's meta-data "io.fabric.ApiKey"; null when there is none. */
final class AnalyticsConfig {
    static String forContext(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString("io.fabric.ApiKey") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
