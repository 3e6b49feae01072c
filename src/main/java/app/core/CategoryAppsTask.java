/*
 * Loads one page of ten applications for a category in the background from the best-applications
 * URI and reports it with the start offset it was given. The selection is built as key = 'value'
 * pairs through joinConditions. Its filter level comes from StoreSettings.filterLevel when the
 * task runs, not from a provider call. Each row gets its screenshots through a separate loader
 * query.
 */
package app.core;

import android.database.Cursor;
import android.os.AsyncTask;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

public final class CategoryAppsTask extends AsyncTask {
	private String category;
	private AppListCallback callback;
	private int limit;
	private AppDataLoader loader;
	private int start;

	public CategoryAppsTask(AppDataLoader appDataLoader, int start, String category, AppListCallback appListCallback) {
		loader = appDataLoader;
		this.start = start;
		// The page size is fixed; callers only choose where the page starts.
		this.limit = 10;
		this.category = category;
		callback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();
		
		String itemsWhere = "";
		// StoreSettings writes null for a null String, so the item id, source and paid clauses
		// read the literal text null.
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
				append(category).
				append("'").toString());
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("paid = '").
				append((String) null).
				append("'").toString());
		// For start 20 the paging clauses read start = '20' and limit = '10', the third page of
		// ten.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("start = '").
				append(start).
				append("'").toString());
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("limit = '").
				append(limit).
				append("'").toString());
		// Read on the worker thread at query time, so a change made after the task was created
		// still applies.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("filter_level = '").
				append(StoreSettings.filterLevel).
				append("'").toString());
		
		Cursor cursor = loader.context.getContentResolver().
                query(ProviderUris.bestApplicationsUri,
                null,
                itemsWhere,
                null,
                null);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplicationDetails appDetails = new ApplicationDetails(cursor);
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
		// start is echoed so the caller can place the page; the callback must be non-null.
		callback.onAppsLoaded(applications, start);
	}
}
