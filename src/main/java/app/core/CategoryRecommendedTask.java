/*
 * Loads six recommended applications for one category in the background from the
 * categorized-recommended URI. It first asks the configuration endpoint for the recommended filter
 * level. It then builds a key = 'value' selection through joinConditions and turns each cursor row
 * into an ApplicationDetails, with screenshots from a separate loader query. The result always
 * reports start 0.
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

public final class CategoryRecommendedTask extends AsyncTask {
	private String category;
	private AppListCallback callback;
	private int limit;
	private AppDataLoader loader;
	private int start;

	public CategoryRecommendedTask(AppDataLoader appDataLoader, String category,
			AppListCallback appListCallback) {
		
		loader = appDataLoader;
		// There is no paging: start is fixed at 0 and the limit at 6.
		this.start = 0;
		this.limit = 6;
		this.category = category;
		callback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();

		int filterLevel = 0;
		// The level falls back to 0 when no bundle returns, and also when the bundle lacks the
		// filterLevel key.
		Bundle bundle = loader.context.getContentResolver().call(ProviderUris.configurationUri, "getRecommentedFilterLevel", null, null);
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
		
		// A null category likewise becomes category = 'null'.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("category = '").
				append(this.category).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("paid = '").
				append((String) null).
				append("'").toString());
		
		// Writes the literal 0, the same value the start field holds. For filter level 3 the tail
		// reads start = '0', limit = '6', filter_level = '3'.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("start = '").
				append(0).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("limit = '").
				append(this.limit).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("filter_level = '").
				append(filterLevel).
				append("'").toString());
		
		Cursor cursor = loader.context.getContentResolver().
                query(ProviderUris.categorizedRecommendedApplicationsUri,
                null,
                itemsWhere,
                null,
                null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplicationDetails appDetails = new ApplicationDetails(cursor);
				// Each row costs one more query for its screenshots.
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
		// Without a callback the result is dropped.
		if (callback != null) {
			callback.onAppsLoaded(applications, 0);
		}
	}
}
