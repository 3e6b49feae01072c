/*
 * Opens analytics.db, which holds two tables: download_session, for where each download came from,
 * and procurement_updates. Three lookups read the source attributes of a download session keyed by
 * item id and app source, and copyToProcurementUpdates appends rows taken from another cursor. The
 * query and insert methods use the public database field, which starts as null and is not set by
 * this class. It must be assigned before those methods are called. Any version change drops
 * download_session and rebuilds the schema through onCreate.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

public final class AnalyticsDbHelper extends SQLiteOpenHelper {

  private static final int DATABASE_VERSION = 1;
  public static final String DOWNLOAD_SESSION_TABLE = "download_session";
  private static final String PROCUREMENT_UPDATES_TABLE = "procurement_updates";
  private static final String DATABASE_NAME = "analytics.db";
  /**
   * Shared connection used by every lookup and insert; close() releases it only if it is non-null
   * and open.
   */
  public SQLiteDatabase database = null;
  public Context appContext;

  public static AnalyticsDbHelper instance;

  public AnalyticsDbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);

  }

  @Override public final void close() {
    if (database != null && database.isOpen()) {
      database.close();
    }
  }

  /**
   * Both tables are created in one transaction, so either both exist or neither does. An exception
   * is printed and swallowed, and the transaction then rolls back. procurement_updates is kept if
   * it already exists, since dropAndRecreate drops only download_session.
   */
  @Override public final void onCreate(SQLiteDatabase db) {
    db.beginTransaction();
    try {
      // download_start_time has no declared type, which SQLite accepts; the column gets no type
      // affinity.
      db.execSQL("CREATE TABLE " + DOWNLOAD_SESSION_TABLE
          + " (item_id TEXT,app_source TEXT,session_id TEXT,package_name TEXT,source TEXT,source_type TEXT,sub_source_type TEXT,"
          + "query TEXT,silent TEXT,install_type TEXT,download_start_time);");

      db.execSQL("CREATE TABLE IF NOT EXISTS " + PROCUREMENT_UPDATES_TABLE
          + " (item_id TEXT,status TEXT,package_name TEXT,extra_data TEXT,sent INTEGER,expiry_time INTEGER);");

      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
      // ignore
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Upgrades and downgrades share this path, so any version change erases recorded download
   * sessions.
   */
  @Override public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    dropAndRecreate(db);
  }

  /**
   * The drop commits in its own transaction before onCreate opens a second one. A failure in
   * onCreate therefore leaves download_session missing rather than restoring it.
   */
  private void dropAndRecreate(SQLiteDatabase database) {
    database.beginTransaction();
    try {
      database.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_SESSION_TABLE);
      database.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
      // ignore
    } finally {
      database.endTransaction();
    }
    onCreate(database);
  }

  @Override public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    dropAndRecreate(db);
  }

  /**
   * Reads every row matching the item id and app source and keeps the last one's value, so with
   * duplicate rows the last row the cursor returns wins. No match or a null column gives "" rather
   * than null.
   */
  public final String getSource(ApplicationIdentity applicationIdentity) {
    String source = null;
    final String selection = "item_id = ? AND app_source = ?";
    // Both values go through String.valueOf, so a null id binds as the text "null" and matches
    // nothing real.
    final String[] selectionArgs = {
        String.valueOf(applicationIdentity.getItemId()),
        String.valueOf(applicationIdentity.getSource())
    };
    Cursor cursor =
        database.query(DOWNLOAD_SESSION_TABLE, null, selection, selectionArgs, null, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        source = cursor.getString(cursor.getColumnIndex("source"));
      }
      cursor.close();
    }
    return source != null ? source : "";
  }

  /**
   * Same lookup and last-row rule as getSource, reading source_type instead; "" when nothing
   * matches.
   */
  public final String getSourceType(ApplicationIdentity applicationIdentity) {
    String sourceType = null;
    final String selection = "item_id = ? AND app_source = ?";
    final String[] selectionArgs = {
        String.valueOf(applicationIdentity.getItemId()),
        String.valueOf(applicationIdentity.getSource())
    };
    Cursor cursor =
        database.query(DOWNLOAD_SESSION_TABLE, null, selection, selectionArgs, null, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
      }
      cursor.close();
    }
    return sourceType != null ? sourceType : "";
  }

  /**
   * Same lookup and last-row rule as getSource, reading sub_source_type; "" when nothing matches.
   */
  public final String getSubSourceType(ApplicationIdentity applicationIdentity) {
    String subSourceType = null;
    final String selection = "item_id = ? AND app_source = ?";
    final String[] selectionArgs = {
        String.valueOf(applicationIdentity.getItemId()),
        String.valueOf(applicationIdentity.getSource())
    };
    Cursor cursor =
        database.query(DOWNLOAD_SESSION_TABLE, null, selection, selectionArgs, null, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        subSourceType = cursor.getString(cursor.getColumnIndex("sub_source_type"));
      }
      cursor.close();
    }
    return subSourceType != null ? subSourceType : "";
  }

  /**
   * The cursor must contain all six columns. Rows are appended without any duplicate check, so
   * copying the same cursor twice doubles them. The cursor is advanced from its current position
   * and is left open for the caller to close. sent and expiry_time are read as text, and SQLite's
   * INTEGER affinity stores numeric text as integers.
   */
  public final void copyToProcurementUpdates(Cursor extraProcurementUpdates) {
    while (extraProcurementUpdates.moveToNext()) {
      final ContentValues contentValues = new ContentValues();
      contentValues.put("item_id",
          extraProcurementUpdates.getString(extraProcurementUpdates.getColumnIndex("item_id")));
      contentValues.put("status",
          extraProcurementUpdates.getString(extraProcurementUpdates.getColumnIndex("status")));
      contentValues.put("package_name", extraProcurementUpdates.getString(
          extraProcurementUpdates.getColumnIndex("package_name")));
      contentValues.put("extra_data",
          extraProcurementUpdates.getString(extraProcurementUpdates.getColumnIndex("extra_data")));
      contentValues.put("sent",
          extraProcurementUpdates.getString(extraProcurementUpdates.getColumnIndex("sent")));
      contentValues.put("expiry_time", extraProcurementUpdates.getString(
          extraProcurementUpdates.getColumnIndex("expiry_time")));
      database.insert(PROCUREMENT_UPDATES_TABLE, null, contentValues);
    }
  }
}
