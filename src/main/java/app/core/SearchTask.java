/*
 * Runs a search through one provider call in the background and delivers one page of results with
 * the start offset it was given. Every parameter, the numbers included, goes into the request
 * bundle as a String.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Bundle;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;

import java.util.ArrayList;

public final class SearchTask extends AsyncTask {
	private AppListCallback callback;
	private int limit;
	private String query;
	private AppDataLoader loader;
	private int start;

	public SearchTask(AppDataLoader appDataLoader, String query, int start,
			AppListCallback appListCallback) {
		
		this.loader = appDataLoader;
		this.query = query;
		this.start = start;
		// The page size is fixed at ten.
		this.limit = 10;
		this.callback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> searchResults = new ArrayList<ApplicationDetails>();
		
		Bundle bundleParams = new Bundle();
		bundleParams.putString("query", query);
		// start 20 goes out as "20", the limit as "10" and the filter level as its decimal text.
		bundleParams.putString("start", String.valueOf(start));
		bundleParams.putString("limit", String.valueOf(limit));
		bundleParams.putString("filterLevel", String.valueOf(StoreSettings.filterLevel));
		
		Bundle bundle = loader.context.getContentResolver().call(ProviderUris.itemIdUri,
				"search",
				null,
				bundleParams);
		
		if (bundle != null) {
			// When a reply arrives, its applications entry is added in one step, so that entry has
			// to be present.
			searchResults.addAll((ArrayList<ApplicationDetails>) bundle.getSerializable("applications"));
		}
		return searchResults;
	}

	@Override
    protected final void onPostExecute(Object o) {
		ArrayList<ApplicationDetails> searchResults = (ArrayList<ApplicationDetails>) o;
		super.onPostExecute(searchResults);
		callback.onAppsLoaded(searchResults, start);
	}
}
