/*
 * Fetches one page of ten applications from a named collection through a provider call rather than
 * a query. The resulting DynamicCollection, or null, goes to a CollectionCallback on the main
 * thread.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Bundle;

import app.core.AppDataLoader.CollectionCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.DynamicCollection;

public final class CollectionAppsTask extends AsyncTask {
	private String collectionId;
	private CollectionCallback callback;
	private int limit;
	private AppDataLoader loader;
	private int start;

	public CollectionAppsTask(AppDataLoader appDataLoader, String collectionId, int start, CollectionCallback collectionCallback) {
		loader = appDataLoader;
		this.collectionId = collectionId;
		this.start = start;
		this.limit = 10;
		callback = collectionCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		DynamicCollection dynamicCollection = null;
		// The request bundle is replaced by the reply, so nothing from the request is read
		// afterwards.
		Bundle bundle = new Bundle();
		bundle.putString("collectionId", collectionId);
		bundle.putInt("start", start);
		bundle.putInt("limit", limit);
		bundle = loader.context.getContentResolver().call(ProviderUris.itemIdUri, "getAppsInCollection", null, bundle);
		if (bundle != null) {
			// No reply, or a reply without this key, leaves the result null.
			dynamicCollection = (DynamicCollection) bundle.getParcelable("dynamicCollections");
		}
		return dynamicCollection;
	}

	@Override
    protected final void onPostExecute(Object o) {
		DynamicCollection callbackCollection = (DynamicCollection) o;
		super.onPostExecute(callbackCollection);
		// null is passed through unchecked, so a CollectionCallbackAdapter used here needs a
		// non-null collection.
		callback.onCollectionLoaded(callbackCollection);
	}
}
