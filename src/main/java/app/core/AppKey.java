/*
 * Pairs a package name with its catalogue source. It is built from explicit values, from the
 * current row of a cursor with "package" and "source" columns, or from an ApplicationDetails.
 */
package app.core;

import android.database.Cursor;

import com.zenreren.playstore.provider.model.ApplicationDetails;

/**
 * A package of a cached catalogue list and the source it comes from (cached_packages rows).
 */
public class AppKey {

    public final String packageName;
    public final String source;

    public AppKey(String packageName, String source) {
        this.packageName = packageName;
        this.source = source;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must move it onto a row first.
     */
    public AppKey(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex("package")),
                cursor.getString(cursor.getColumnIndex("source")));
    }

    public AppKey(ApplicationDetails details) {
        this(details.getPackageName(), details.getSource());
    }
}
