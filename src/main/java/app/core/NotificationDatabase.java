/*
 * Keeps one SQLite row per notification and tracks its display, acknowledgement, action and sync
 * state. Every static helper goes through the shared instance field, which must be assigned before
 * any helper is called; NotificationUploader's constructor assigns it. Each helper runs a query,
 * walks the cursor from the first row and closes it before returning. Any change in schema
 * version, upward or downward, drops the table and recreates it empty.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;

public final class NotificationDatabase extends SQLiteOpenHelper {
	/**
	 * This field is assigned by NotificationUploader's constructor when it is null. While it is
	 * still null, each static helper below throws a NullPointerException.
	 */
	public static NotificationDatabase instance;

	public NotificationDatabase(Context context) {
		// The stored version is compared with 2, and a mismatch runs onUpgrade or onDowngrade.
		super(context, "FeedReader.db", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		// _id is the SQLite row key. id holds the notification's own string identifier, and it is
		// the column that every lookup and update in this code matches on.
		database.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY,id TEXT,appNotifId INTEGER,isDisplayed INTEGER,displayLatitude TEXT,displayLongitude TEXT,displayTimestamp TEXT,isAcknowledged TEXT,isActionTaken INTEGER,actionLatitude TEXT,actionLongitude TEXT,actionTimestamp TEXT,actionId TEXT,actionType TEXT,isSynced INTEGER )");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Rows are not migrated, so any upgrade discards all stored notifications.
		database.execSQL("DROP TABLE IF EXISTS notification");
		onCreate(database);
	}

	@Override
	public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// SQLiteOpenHelper's default onDowngrade throws. Delegating here lets a lower version
		// reset the table instead.
		onUpgrade(database, oldVersion, newVersion);
	}

	// Returns the highest stored appNotifId, or 500 when none is stored.
	public static int getMaxAppNotifId() {
		int maxAppNotifId = 500;
		// MAX over an empty table still yields one row holding NULL, which leaves the result at
		// 500. With a highest id of 537 it returns 537.
		Cursor cursor = instance.getWritableDatabase().query("notification", new String[] { "MAX(appNotifId)" }, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				if (!cursor.isNull(0))
					maxAppNotifId = cursor.getInt(0);
			} while (cursor != null && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return maxAppNotifId;
	}

	public static void readAllIds() {
		Cursor cursor = instance.getWritableDatabase().query("notification", new String[] { "id" }, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// getColumnIndex looks a name up in the query's projection, so any column read
				// here must appear in that column list.
				cursor.getString(cursor.getColumnIndex("id"));
			} while (cursor != null && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Returns -1 when no row has this id. If several rows share the id, the value from the last
	 * row read wins.
	 */
	public static int getAppNotifId(String notifId) {
		SQLiteDatabase database = instance.getWritableDatabase();
		String whereClause = "id = ?";
		Cursor cursor = database.query("notification", new String[] { "appNotifId" }, whereClause,
				new String[] { String.valueOf(notifId) }, null, null, null);
		int appNotifId = -1;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				appNotifId = cursor.getInt(cursor.getColumnIndex("appNotifId"));
			} while (cursor != null && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return appNotifId;
	}

	public static ArrayList<Integer> getUnactionedAppNotifIds() {
		SQLiteDatabase database = instance.getWritableDatabase();
		ArrayList<Integer> unactionedAppNotifIds = new ArrayList<Integer>();
		// IS NULL selects only rows where isActionTaken was never written; a stored 0 does not
		// match. When no row matches, the list is empty, never null.
		Cursor cursor = database.query("notification", null, "isActionTaken IS NULL", null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int appNotifId = cursor.getInt(cursor.getColumnIndex("appNotifId"));
				unactionedAppNotifIds.add(appNotifId);
				Arrays.toString(unactionedAppNotifIds.toArray());
			} while (cursor != null && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return unactionedAppNotifIds;
	}

	public static void readDisplayInfo() {
		// Each name read in the loop below must be one of these five projected columns.
		Cursor cursor = instance.getWritableDatabase().query("notification",
				new String[] { "id", "isDisplayed", "displayLatitude", "displayLongitude",
						"displayTimestamp" }, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				cursor.getString(cursor.getColumnIndex("id"));
				cursor.getInt(cursor.getColumnIndex("isDisplayed"));
				cursor.getString(cursor.getColumnIndex("displayLatitude"));
				cursor.getString(cursor.getColumnIndex("displayLongitude"));
				cursor.getString(cursor.getColumnIndex("displayTimestamp"));
			} while (cursor != null && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	}

	public static void readActionInfo() {
		// The isActionTaken column is read with getInt, so a NULL in that column comes back as 0.
		Cursor cursor = instance.getWritableDatabase().query("notification", new String[] { "id", "isActionTaken",
				"actionLatitude", "actionLongitude", "actionTimestamp", "actionId", "actionType" }, null,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				cursor.getString(cursor.getColumnIndex("id"));
				cursor.getInt(cursor.getColumnIndex("isActionTaken"));
				cursor.getString(cursor.getColumnIndex("actionLatitude"));
				cursor.getString(cursor.getColumnIndex("actionLongitude"));
				cursor.getString(cursor.getColumnIndex("actionTimestamp"));
				cursor.getString(cursor.getColumnIndex("actionId"));
				cursor.getString(cursor.getColumnIndex("actionType"));
			} while (cursor != null && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	}

	public static void readAcknowledgedInfo() {
		// isAcknowledged is declared TEXT in the schema but is read here with getInt.
		Cursor cursor = instance.getWritableDatabase().query("notification", new String[] { "id", "isAcknowledged"  },
				null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				cursor.getString(cursor.getColumnIndex("id"));
				cursor.getInt(cursor.getColumnIndex("isAcknowledged"));
			} while (cursor != null && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	}

	public static void readSyncedInfo() {
		// This helper is called after a successful action upload so that it runs right after
		// isSynced has been set.
		Cursor cursor = instance.getWritableDatabase().query("notification", new String[] { "id", "isSynced" }, null,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				cursor.getString(cursor.getColumnIndex("id"));
				cursor.getInt(cursor.getColumnIndex("isSynced"));
			} while (cursor != null && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	}
}
