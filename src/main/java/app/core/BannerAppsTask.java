/*
 * Loads the banner list in the background. Two configuration calls give the item count and the
 * filter level. A selection of key = 'value' pairs is then built through joinConditions and sent
 * to the banner URI, and each row becomes an ApplicationDetails whose screenshots come from a
 * separate loader query. The list reaches the callback on the main thread with start 0.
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

public final class BannerAppsTask extends AsyncTask {
	private AppListCallback callback;
	private AppDataLoader loader;

	public BannerAppsTask(AppDataLoader appDataLoader, AppListCallback appListCallback) {
		loader = appDataLoader;
		callback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();
		
		Bundle bundle = loader.context.getContentResolver().call(ProviderUris.configurationUri, "getBannerItemsCount", null, null);
		
		// 15 applies only when no bundle comes back; a bundle without the count key yields 0 from
		// Bundle.getInt.
		int count = 15;
		if (bundle != null) {
			count = bundle.getInt("count");
		}
		
		int filterLevel = 0;
		bundle = loader.context.getContentResolver().call(ProviderUris.configurationUri, "getBannerFilterLevel", null, null);
		if (bundle != null) {
			filterLevel = bundle.getInt("filterLevel");
		}
		
		String itemsWhere = "";
		// Appending a null String writes the four letters null, so this clause and the next three
		// read item_id = 'null', source = 'null', category = 'null' and paid = 'null'.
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
		
		// Banners always start at the first position. With count 15 and filter level 2, the last
		// three clauses read start = '0', limit = '15' and filter_level = '2'.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("start = '").
				append(0).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("limit = '").
				append(count).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("filter_level = '").
				append(filterLevel).
				append("'").toString());
		
		// The selection carries its values inline, so no selection arguments are passed.
		Cursor cursor = loader.context.getContentResolver().
                query(ProviderUris.bannerApplicationsUri,
                null,
                itemsWhere,
                null,
                null);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplicationDetails appDetails = new ApplicationDetails(cursor);
				// Each row costs one screenshot query on this worker thread before it is added.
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
		// A missing callback is tolerated, and the loaded list is then dropped.
		if (callback != null) {
			callback.onAppsLoaded(applications, 0);
		}
	}
}
