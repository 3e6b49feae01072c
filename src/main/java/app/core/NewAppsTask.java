/*
 * Loads a page of ten recent applications in the background. It reads the new-items filter level
 * from the configuration endpoint and builds a key = 'value' selection through joinConditions. It
 * then queries the recent-applications URI and fetches screenshots for each row through the
 * loader. The page's start is passed back with the list.
 */
package app.core;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

public final class NewAppsTask extends AsyncTask {
	private AppListCallback callback;
	private int limit;
	/**
	 * Fills the category clause of the selection.
	 */
	private String query;
	private AppDataLoader loader;
	private int start;

	public NewAppsTask(AppDataLoader appDataLoader, int start, String query, AppListCallback appListCallback) {
		loader = appDataLoader;
		this.start = start;
		// The page size is fixed at ten.
		this.limit = 10;
		this.query = query;
		callback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();
		
		int filterLevel = 0;
		
		// Defaults to filter level 0 when no bundle is returned or the bundle lacks the key.
		Bundle bundle = loader.context.getContentResolver().call(ProviderUris.configurationUri,
		                "getNewFilterLevel",
		                null,
		                null);
		
		if (bundle != null) {
			filterLevel = bundle.getInt("filterLevel");
		}

		String itemsWhere = "";
		
		// A null String appends as null, so the item id, source and paid clauses hold the text
		// null.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("item_id = '").
				append((String) null).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("source = '").
				append((String) null).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("category = '").
				append(query).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("paid = '").
				append((String) null).
				append("'").toString());
		
		// For start 30 with the fixed limit the clauses read start = '30' and limit = '10'.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("start = '").
				append(start).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("limit = '").
				append(limit).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("filter_level = '").
				append(filterLevel).
				append("'").toString());
		
		Cursor cursor = loader.context.getContentResolver().query(
                ProviderUris.recentApplicationsUri,
                null,
                itemsWhere,
                null,
                null
		);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplicationDetails appDetails = new ApplicationDetails(cursor);
				// Each row costs one screenshot query.
				appDetails.setScreenshots(loader.loadScreenshots(new ApplicationIdentity(appDetails)));
				applications.add(appDetails);
			}
			cursor.close();
		}
		return applications;
	}

	@Override
    protected final void onPostExecute(Object o) {
		ArrayList<ApplicationDetails> applications = (ArrayList<ApplicationDetails>) o;
		super.onPostExecute(applications);
		// The callback must be non-null.
		callback.onAppsLoaded(applications, start);
	}
}
