/*
 * Reads an installed package's version code, version name and label from the PackageManager when
 * constructed. Any of the three it can't read keeps the "ukwn" placeholder, so those fields never
 * end up null.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * An installed app as a device report names it: package, title, version code and version name;
 * "ukwn" for what can't be read.
 */
public class AppInfo {

    public final String packageName;
    public String title = "ukwn";
    public String versionCode = "ukwn";
    public String versionName = "ukwn";

    public AppInfo(Context context, String packageName) {
        this.packageName = packageName;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks for the basic PackageInfo only. A package that isn't installed throws
            // NameNotFoundException, which skips all three reads.
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            versionCode = String.valueOf(info.versionCode);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
            if (info.applicationInfo != null) {
                title = String.valueOf(packageManager.getApplicationLabel(info.applicationInfo));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: stays unknown
        }
    }
}
