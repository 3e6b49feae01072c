/*
 * Loads a page of featured applications in the background. It asks the configuration endpoint for
 * the featured filter level and builds a key = 'value' selection through joinConditions. It then
 * queries the featured URI and adds screenshots to each row with a separate loader query. The
 * caller chooses start and limit, and the start is echoed to the callback.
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

public final class FeaturedAppsTask extends AsyncTask {
	private AppListCallback callback;
	private int limit;
	/**
	 * Fills the category clause of the selection.
	 */
	private String query;
	private AppDataLoader loader;
	private int start;

	public FeaturedAppsTask(AppDataLoader appDataLoader, int start, int limit, String query,
			AppListCallback appListCallback) {

		loader = appDataLoader;
		this.start = start;
		this.limit = limit;
		this.query = query;
		callback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();

		int filterLevel = 0;

		// With no bundle the level stays 0; a bundle without the key also gives 0.
		Bundle bundle = loader.context.getContentResolver().call(ProviderUris.configurationUri, "getFeaturedFilterLevel", null, null);

		if (bundle != null) {
			filterLevel = bundle.getInt("filterLevel");
		}

		String itemsWhere = "";

		// The item id, source and paid clauses carry the text null, since a null String appends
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
				append(query).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("paid = '").
				append((String) null).
				append("'").toString());

		// For start 10 and limit 5 the clauses read start = '10' and limit = '5'.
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
		
		// Values are inline in the selection, so the selection arguments are null.
		Cursor cursor = this.loader.context.getContentResolver().
				query(ProviderUris.featuredApplicationsUri,
						null,
						itemsWhere,
						null,
						null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplicationDetails appDetails = new ApplicationDetails(cursor);
				appDetails.setScreenshots(this.loader.loadScreenshots(new ApplicationIdentity(appDetails)));
				applications.add(appDetails);
			}
			cursor.close();
		}
		applications.size();
		return applications;
	}

	@Override
    protected final void onPostExecute(Object o) {
		ArrayList<ApplicationDetails> applications = (ArrayList<ApplicationDetails>) o;
		super.onPostExecute(applications);
		// The callback must be non-null.
		callback.onAppsLoaded(applications, this.start);
	}
}
