/*
 * Loads applications related to one application in the background, using that application's item
 * id and source in the selection sent to the similar-applications URI. The selection is built as
 * key = 'value' pairs through joinConditions with the caller's start and limit and the
 * StoreSettings filter level. Each row gets screenshots through a separate loader query.
 */
package app.core;

import android.database.Cursor;
import android.os.AsyncTask;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

public final class IdentityListTask extends AsyncTask {
	private AppListCallback mAppListCallback;
	private String mCategory;
	private int mLimit;
	private int mStart;
	/**
	 * Must be non-null, because doInBackground reads it without a check.
	 */
	private ApplicationIdentity mIdentity;
	private AppDataLoader mLoader;

	public IdentityListTask(AppDataLoader appDataLoader, int start, int limit, ApplicationIdentity identity, AppListCallback appListCallback) {
		this.mLoader = appDataLoader;
		this.mStart = start;
		this.mLimit = limit;
		this.mIdentity = identity;
		// Always null, so the category clause reads category = 'null'.
		this.mCategory = null;
		this.mAppListCallback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();

		String itemsWhere = "";
		// Item id 12 with source s gives item_id = '12' and source = 's'.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("item_id = '").
				append(mIdentity.getItemId()).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("source = '").
				append(mIdentity.getSource()).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("category = '").
				append(mCategory).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("paid = '").
				append((String) null).
				append("'").toString());

		// start and limit come straight from the caller.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("start = '").
				append(this.mStart).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("limit = '").
				append(this.mLimit).
				append("'").toString());

		// Read when the task runs, on the worker thread.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("filter_level = '").
				append(StoreSettings.filterLevel).
				append("'").toString());
		

		Cursor cursor = this.mLoader.context.getContentResolver().
				query(ProviderUris.similarApplicationsUri, 
	            null, 
	            itemsWhere,
	            null, 
	            null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplicationDetails appDetails = new ApplicationDetails(cursor);
				// Screenshots are looked up by the identity built from each result row, not by
				// mIdentity.
				appDetails.setScreenshots(this.mLoader.loadScreenshots(new ApplicationIdentity(appDetails)));
				applications.add(appDetails);
			}
			cursor.close();
		}
		return applications;
	}

	@Override
    protected final void onPostExecute(Object result) {
		ArrayList<ApplicationDetails> returnedValue = (ArrayList<ApplicationDetails>) result;
		super.onPostExecute(returnedValue);
		// Hands back mStart so the caller can tell which page arrived.
		this.mAppListCallback.onAppsLoaded(returnedValue, this.mStart);
	}
}
