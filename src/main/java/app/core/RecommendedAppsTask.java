/*
 * Loads a page of ten recommended applications in the background. It reads the recommended filter
 * level from the configuration endpoint and builds a key = 'value' selection through
 * joinConditions. It then queries the recommended URI and adds screenshots to each row through a
 * separate loader query. Unlike CategoryRecommendedTask, it pages with the caller's start and a
 * limit of ten.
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

public final class RecommendedAppsTask extends AsyncTask {
	private AppListCallback callback;
	private int limit;
	/**
	 * Fills the category clause.
	 */
	private String query;
	private AppDataLoader loader;
	private int start;

	public RecommendedAppsTask(AppDataLoader appDataLoader, int start, String query,
			AppListCallback appListCallback) {

		loader = appDataLoader;
		this.start = start;
		this.limit = 10;
		this.query = query;
		callback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();

		int filterLevel = 0;

		// Shares its configuration method with CategoryRecommendedTask; the level is 0 when there
		// is no bundle or no key.
		Bundle bundle = loader.context.getContentResolver().call(ProviderUris.configurationUri,
				"getRecommentedFilterLevel",
				null,
				null);

		if (bundle != null) {
			filterLevel = bundle.getInt("filterLevel");
		}

		String itemsWhere = "";

		// Null values appear as the text null in the item id, source and paid clauses.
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

		// For start 10 the clauses read start = '10' and limit = '10'.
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

		// Values are inline, so there are no selection arguments.
		Cursor cursor = loader.context.getContentResolver().query(
				ProviderUris.recommendedApplicationsUri,
				null,
				itemsWhere,
				null,
				null
				);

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
		// The callback must be non-null.
		callback.onAppsLoaded(applications, start);
	}
}
