/*
 * Queries and updates download queue rows through a ContentResolver, at the user or the system
 * downloads URI chosen by the two factory methods. Rows are keyed by an ApplicationIdentity's
 * item_id and source, and the queue_step column groups them. Readers filter by step, download_id
 * or package_name and rebuild identities from the item_id and source columns. Each query method
 * closes its cursor after reading. It returns a default (false, -1, null, "" or an empty array)
 * when the resolver gives no cursor or no row.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

/**
 * Reads and updates download queue rows (item_id, source, package_name,
 * download_id, queue_step, auto_open, referrer_id) through a content provider.
 */
public class DownloadQueueStore {

	/**
	 * Public because DownloadLinkTask uses this context and URI to call the provider directly.
	 */
	public Context context;
	public Uri uri;
	static final String TAG = DownloadQueueStore.class.getName();

	private DownloadQueueStore(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	/**
	 * The two factories differ only in the URI, so the caller picks the table by choosing one of
	 * them.
	 */
	public static DownloadQueueStore forDownloads(Context context) {
		return new DownloadQueueStore(context, ProviderUris.userDownloadsUri);
	}

	public static DownloadQueueStore forSystemDownloads(Context context) {
		return new DownloadQueueStore(context, ProviderUris.systemDownloadsUri);
	}

    /**
     * DownloadLinkTask reports its provider result through this callback.
     */
    public interface DownloadLinkListener {
        /** Called when the download link data has been received.*/
        public void onLinkReceived(String downloadLink);
    }

	public final boolean isAutoOpen(ApplicationIdentity appIdentity) {
		String selection = "item_id = ? AND source = ?";
		String[] selectionArgs = new String[] {
				String.valueOf(appIdentity.getItemId()),
				String.valueOf(appIdentity.getSource()) };

		boolean isAutoOpen = false;

		Cursor queueCursor = context.getContentResolver().query(uri,
				new String[] { "auto_open" }, selection, selectionArgs, null);

		if (queueCursor != null) {
			// Every matching row is visited and the last one decides. An auto_open value of 0 or
			// less gives false, and so does having no matching row.
			while (queueCursor.moveToNext()) {
				isAutoOpen = queueCursor.getInt(queueCursor
						.getColumnIndex("auto_open")) > 0;
			}
			queueCursor.close();
		}

		return isAutoOpen;
	}

	/**
	 * item_id and source are written with the same values the where clause matches on, so only
	 * queue_step changes on matched rows.
	 */
	public final void setQueueStep(ApplicationIdentity identity, int step) {

		ContentValues values = new ContentValues();
		values.put("item_id", identity.getItemId());
		values.put("source", identity.getSource());
		values.put("queue_step", step);

		String whereClause = "item_id = ? AND source = ?";
		String[] whereArgs = new String[] {
				String.valueOf(identity.getItemId()),
				String.valueOf(identity.getSource()) };

		context.getContentResolver().update(uri, values, whereClause, whereArgs);
	}

	public final int getQueueStep(ApplicationIdentity identity) {

		// Stays -1 when there is no cursor or no matching row. With several matches only the first
		// row's step is used.
		int step = -1;

		String selection = "item_id = ? AND source = ?";
		String[] selectionArgs = new String[] {
				String.valueOf(identity.getItemId()),
				String.valueOf(identity.getSource()) };

		Cursor queueCursor = context.getContentResolver().query(uri,
				new String[] { "queue_step" }, selection, selectionArgs, null);
		
		if (queueCursor != null) {
			if (queueCursor.moveToNext()) {
				step = queueCursor.getInt(queueCursor
						.getColumnIndex("queue_step"));
			}
			queueCursor.close();
		}

		return step;
	}

	public final long[] getDownloadIds() {
		long[] ids = {};
		String[] projection = new String[]{"download_id"};
		// Selects rows at steps 2, 3 and 4. The trailing '1' = '1' is always true and does not
		// narrow the result.
		String whereClause = "queue_step IN (3,2,4) AND '1' = '1'";

		Cursor cursor = context.getContentResolver().query(uri, projection, whereClause, null, null);
		if (cursor != null) {
			// The array is sized to the row count and filled by cursor position, so row n lands at
			// index n and no slot stays unset.
			ids = new long[cursor.getCount()];
			while (cursor.moveToNext()) {
				ids[cursor.getPosition()] = cursor.getLong(cursor.getColumnIndex("download_id"));
			}
			cursor.close();
		}
		return ids;
	}

	public final ApplicationIdentity[] getActiveIdentities() {
		// Active means steps 3 and 4 here. Step 2, which getDownloadIds also covers, is left out.
		return getIdentitiesForSteps(new int[] { 3, 4 });
	}
	
	public final ApplicationIdentity[] getIdentitiesForSteps(
			int[] queueSteps) {
		ApplicationIdentity[] identities = {};

		String[] projection = new String[] { "item_id", "source" };
		String selectedSteps = "";
		// For {3, 4} the loop builds "3, 4, " and the substring below drops the last two
		// characters, giving "3, 4". An empty array makes that substring's end index -2, which
		// throws, so callers must pass at least one step.
		for (int step : queueSteps) {
			selectedSteps += step + ", ";
		}
		selectedSteps = selectedSteps.substring(0, selectedSteps.length() - 2);

		String whereClause = "queue_step IN (" + selectedSteps
				+ ") AND '1' = '1'";

		Cursor cursor = context.getContentResolver().query(uri, projection,
				whereClause, null, null);
		if (cursor != null) {
			identities = new ApplicationIdentity[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				identities[i++] = new ApplicationIdentity(cursor.getString(cursor
						.getColumnIndex("item_id")), cursor.getString(cursor
						.getColumnIndex("source")));
			}
			cursor.close();
		}

		return identities;
	}
	
	public final ApplicationIdentity getIdentityByDownloadId(
			long downloadId) {
		ApplicationIdentity identity = null;

		String[] projection = new String[] { "item_id", "source" };
		// The id is joined into the clause as a number, not bound as an argument. Only the first
		// matching row is turned into an identity, or null if none matches.
		String whereClause = "download_id = " + downloadId
				+ " AND '1' = '1'";

		Cursor cursor = context.getContentResolver().query(uri, projection,
				whereClause, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				identity = new ApplicationIdentity(cursor.getString(cursor
						.getColumnIndex("item_id")), cursor.getString(cursor
						.getColumnIndex("source")));
			}
			cursor.close();
		}

		return identity;
	}

	/**
	 * Stays -1 when the identity has no row. With several rows the first row's download_id is
	 * used.
	 */
	public final long getDownloadId(ApplicationIdentity identity) {
		long id = -1;

		String[] projection = new String[] { "download_id" };
		String whereClause = "item_id = ? AND source = ?";
		String[] whereArgs = new String[] {
				String.valueOf(identity.getItemId()),
				String.valueOf(identity.getSource()) };

		Cursor cursor = context.getContentResolver().query(uri, projection,
				whereClause, whereArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				id = cursor.getLong(cursor.getColumnIndex("download_id"));
			}
			cursor.close();
		}

		return id;
	}

	/**
	 * InstalledPackageCache uses this to find the source of a package it records. Only the first
	 * matching row is used.
	 */
	public final ApplicationIdentity getIdentityByPackage(String packageName) {
		ApplicationIdentity identity = null;

		String[] projection = new String[] { "item_id", "source" };
		String selection = "package_name = ?";
		String[] selectionArgs = new String[] { String.valueOf(packageName) };

		Cursor cursor = context.getContentResolver().query(uri, projection,
				selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				identity = new ApplicationIdentity(cursor.getString(cursor
						.getColumnIndex("item_id")), cursor.getString(cursor
						.getColumnIndex("source")));
			}
			cursor.close();
		}

		return identity;
	}
	
	public final ApplicationIdentity[] getIdentitiesForStep(
			int queueStep) {
		ApplicationIdentity[] identities = {};

		// For step 3 the selection reads queue_step='3', which compares the column with a quoted
		// literal and returns every row at that single step.
		String selection = new StringBuilder().append("queue_step='")
				.append(queueStep).append("'").toString();

		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { "item_id", "source" }, selection, null, null);
		if (cursor != null) {
			identities = new ApplicationIdentity[cursor.getCount()];
			while (cursor.moveToNext()) {
				identities[cursor.getPosition()] = new ApplicationIdentity(
						cursor.getString(cursor.getColumnIndex("item_id")),
						cursor.getString(cursor.getColumnIndex("source")));
			}
			cursor.close();
		}

		return identities;
	}

	public final String getReferrerId(ApplicationIdentity identity) {
		String referrerId = "";

		// The source is matched with LIKE and a % on both sides, so "abc" also matches a stored
		// "xabcx". With several matches the last row's referrer_id wins.
		String selection = "item_id = ? AND source LIKE ?";
		String[] selectionArgs = new String[] {
				String.valueOf(identity.getItemId()),
				"%" + identity.getSource() + "%" };

		// A null projection asks the provider for all columns.
		Cursor cursor = context.getContentResolver().query(uri, null,
				selection, selectionArgs, null);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				referrerId = cursor.getString(cursor
						.getColumnIndex("referrer_id"));
			}
			cursor.close();
		}

		return referrerId;
	}
	
}
