/*
 * Loads six applications from the welcome URI in the background and reports them with start 0. The
 * selection is a fixed set of key = 'value' pairs built through joinConditions. Only the filter
 * level varies, read from StoreSettings.filterLevel when the task runs. Each row gets its
 * screenshots through a separate loader query.
 */
package app.core;

import android.database.Cursor;
import android.os.AsyncTask;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

public final class TopChartsTask extends AsyncTask {
	private AppListCallback callback;
	private AppDataLoader loader;

	public TopChartsTask(AppDataLoader appDataLoader, AppListCallback appListCallback) {
		loader = appDataLoader;
		callback = appListCallback;
	}


	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();
		String itemsWhere = "";
		// Item id, source, category and paid all hold the text null, since a null String appends
		// that way.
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
				append((String) null).
				append("'").toString());
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("paid = '").
				append((String) null).
				append("'").toString());
		// There is no paging: start 0 and limit 6 are fixed, so with filter level 2 the tail reads
		// start = '0', limit = '6', filter_level = '2'.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("start = '").
				append(0).
				append("'").toString());
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("limit = '").
				append(6).
				append("'").toString());
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("filter_level = '").
				append(StoreSettings.filterLevel).
				append("'").toString());
		
		// Values are inline, so there are no selection arguments.
		Cursor cursor = loader.context.getContentResolver().
                query(ProviderUris.welcomeApplicationsUri,
                null,
                itemsWhere,
                null,
                null);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplicationDetails appDetails = new ApplicationDetails(cursor);
				// Each row costs one screenshot query on the worker thread.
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
		callback.onAppsLoaded(applications, 0);
	}
}
