/*
 * Opens the report store as one process-wide SQLiteOpenHelper and reads back the reports still
 * waiting to be sent. getInstance creates the helper lazily on the application context; the
 * platform calls onCreate on first open and onUpgrade when the version passed to the constructor
 * rises.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad system's report store: table reports (_id, report as JSON text, sent 0 or 1). AdReportSender
 * adds rows and marks them sent once uploaded; the trigger and cleanup services delete sent rows.
 */
public final class AdDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set and read only inside getInstance's class lock; built on the application context, so it
     * holds no activity.
     */
    private static AdDatabaseHelper instance;

    private AdDatabaseHelper(Context context) {
        super(context, "ad_reports.db", null, 1);
    }

    public static synchronized AdDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE reports (" + AdDatabase.C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "report TEXT, sent INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade throws away every stored report, sent or not, instead of migrating the rows.
        db.execSQL("DROP TABLE IF EXISTS reports");
        onCreate(db);
    }

    /** The reports not yet accepted by the server, oldest first. */
    public List<ReportRecord> getUnsentReports() {
        List<ReportRecord> reports = new ArrayList<>();
        // Rows come back ordered by ascending _id, which with AUTOINCREMENT ids is the order they
        // were inserted.
        Cursor cursor = getReadableDatabase().query("reports", null, "sent = ?", new String[] {"0"},
                null, null, AdDatabase.C_ID);
        while (cursor.moveToNext()) {
            reports.add(new ReportRecord(cursor));
        }
        cursor.close();
        return reports;
    }
}
