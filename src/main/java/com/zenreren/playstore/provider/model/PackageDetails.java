/*
 * One installed package, built from the PackageManager's PackageInfo or from a cursor row, and
 * turned back into ContentValues for the installed_packages table.
 */
package com.zenreren.playstore.provider.model;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import java.io.Serializable;

/**
 * One package installed on the device, a row of the installed_packages table.
 */
public class PackageDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String packageName;
    public final String path;
    public final int versionCode;
    public final boolean isSystem;

    public PackageDetails(String packageName, String path, int versionCode, boolean isSystem) {
        this.packageName = packageName;
        this.path = path;
        this.versionCode = versionCode;
        this.isSystem = isSystem;
    }

    /**
     * A missing applicationInfo gives a null path and isSystem false; otherwise the FLAG_SYSTEM
     * bit in its flags decides isSystem.
     */
    public PackageDetails(PackageInfo info) {
        this(info.packageName,
                info.applicationInfo != null ? info.applicationInfo.sourceDir : null,
                info.versionCode,
                info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public PackageDetails(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex("package")),
                cursor.getString(cursor.getColumnIndex("path")),
                cursor.getInt(cursor.getColumnIndex("version")),
                Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_system"))));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("path", path);
        // The version and the system flag are both stored as text, for example 42 as "42"; the
        // cursor constructor reads the version back with getInt.
        values.put("version", String.valueOf(versionCode));
        values.put("is_system", String.valueOf(isSystem));
        return values;
    }
}
