/*
 * Captures the package name and its version name once, at construction; a package that can't be
 * found or that has no version name gives "0".
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app the events come from: its package and version, sent with each batch. */
public final class AppData {
    final String packageName;
    final String versionName;

    public AppData(Context context) {
        packageName = context.getPackageName();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        versionName = version != null ? version : "0";
    }
}
