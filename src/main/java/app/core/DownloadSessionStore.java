/*
 * Records, per app identity (item id plus source), the context a download was started in.
 * saveSession replaces any earlier row and findSession reads it back. Both go through a shared
 * AnalyticsDbHelper opened with the context captured by getInstance, so getInstance must run
 * before either static method is used.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

/**
 * The download sessions kept in analytics.db (download_session): where an install was started
 * from, its usage session, query, install type and start time, one row per app. getInstance sets
 * the context the static lookups use.
 */
public final class DownloadSessionStore {

    private static DownloadSessionStore instance;

    private final Context context;

    private DownloadSessionStore(Context context) {
        // Keeps the application context, which outlives any activity passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily creates the singleton; later calls ignore their context.
     */
    public static synchronized DownloadSessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadSessionStore(context);
        }
        return instance;
    }

    /**
     * Reuses or creates the shared helper and repoints its appContext at this store's context
     * before each open. It reads instance, so it fails if getInstance hasn't run.
     */
    private static SQLiteDatabase database() {
        if (AnalyticsDbHelper.instance == null) {
            AnalyticsDbHelper.instance = new AnalyticsDbHelper(instance.context);
        }
        AnalyticsDbHelper.instance.appContext = instance.context;
        return AnalyticsDbHelper.instance.getWritableDatabase();
    }

    /** Replaces the app's session with this one. */
    public static synchronized void saveSession(ApplicationIdentity identity, String sessionId, String source,
            String sourceType, String subSourceType, String query, String silent, String installType,
            String downloadStartTime) {
        SQLiteDatabase db = database();
        // Both parts are compared as text in the where clause, e.g. item id 42 becomes "42".
        String[] key = { String.valueOf(identity.getItemId()), String.valueOf(identity.getSource()) };
        // Deleting before inserting keeps one row per item and source through this method. A new
        // download's session therefore overwrites the old one.
        db.delete(AnalyticsDbHelper.DOWNLOAD_SESSION_TABLE, "item_id = ? AND app_source = ?", key);
        ContentValues values = new ContentValues();
        values.put("item_id", identity.getItemId());
        values.put("app_source", identity.getSource());
        values.put("session_id", sessionId);
        values.put("source", source);
        values.put("source_type", sourceType);
        values.put("sub_source_type", subSourceType);
        values.put("query", query);
        values.put("silent", silent);
        values.put("install_type", installType);
        values.put("download_start_time", downloadStartTime);
        db.insert(AnalyticsDbHelper.DOWNLOAD_SESSION_TABLE, null, values);
    }

    /** The app's session, or null when none was saved. */
    public static synchronized SessionRecord findSession(ApplicationIdentity identity) {
        // Returns null when getInstance has not run yet or no identity is given.
        if (instance == null || identity == null) {
            return null;
        }
        SessionRecord record = null;
        Cursor cursor = database().query(AnalyticsDbHelper.DOWNLOAD_SESSION_TABLE, null,
                "item_id = ? AND app_source = ?",
                new String[] { String.valueOf(identity.getItemId()), String.valueOf(identity.getSource()) },
                null, null, null);
        // When several rows match, the last one the query returns is used. No match leaves the
        // result null.
        if (cursor.moveToLast()) {
            record = new SessionRecord(column(cursor, "session_id"), column(cursor, "app_source"),
                    column(cursor, "package_name"), column(cursor, "source"), column(cursor, "source_type"),
                    column(cursor, "sub_source_type"), column(cursor, "query"), column(cursor, "silent"),
                    column(cursor, "install_type"), column(cursor, "download_start_time"));
        }
        // The cursor is closed whether or not a row matched.
        cursor.close();
        return record;
    }

    private static String column(Cursor cursor, String name) {
        // Every field is read as text by column name, whatever the column's stored type.
        return cursor.getString(cursor.getColumnIndex(name));
    }

    /** One download session. */
    public static final class SessionRecord {
        /**
         * Plain mutable holder. Each field is null where its column held NULL.
         */
        public String sessionId;
        public String appSource;
        public String packageName;
        public String source;
        public String sourceType;
        public String subSourceType;
        public String query;
        public String silent;
        public String installType;
        public String downloadStartTime;

        public SessionRecord(String sessionId, String appSource, String packageName, String source,
                String sourceType, String subSourceType, String query, String silent, String installType,
                String downloadStartTime) {
            this.sessionId = sessionId;
            this.appSource = appSource;
            this.packageName = packageName;
            this.source = source;
            this.sourceType = sourceType;
            this.subSourceType = subSourceType;
            this.query = query;
            this.silent = silent;
            this.installType = installType;
            this.downloadStartTime = downloadStartTime;
        }
    }
}
