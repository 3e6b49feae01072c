/*
 * Fetches the minimal list of collections with a single provider call in the background and
 * delivers it to a CollectionsCallback on the main thread.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Bundle;

import app.core.AppDataLoader.CollectionsCallback;
import app.core.StoreContract.ProviderUris;

import java.util.ArrayList;

public final class DynamicCollectionsTask extends AsyncTask {
	private CollectionsCallback callback;
	private AppDataLoader loader;

	public DynamicCollectionsTask(AppDataLoader appDataLoader, CollectionsCallback collectionsCallback) {
		loader = appDataLoader;
		callback = collectionsCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<CollectionRecord> applications = new ArrayList<CollectionRecord>();
		Bundle bundle = loader.context.getContentResolver().
				call(ProviderUris.itemIdUri, "getDynamicCollectionMinimal", null, null);
		if (bundle != null) {
			// Replaces the empty default list. A reply without the dynamicCollections key gives
			// null, which is passed to the callback as is.
			applications = (ArrayList<CollectionRecord>) bundle.getSerializable("dynamicCollections");
		}
		return applications;
	}

	@Override
    protected final void onPostExecute(Object o) {
		ArrayList<CollectionRecord> applications = (ArrayList<CollectionRecord>) o;
		super.onPostExecute(applications);
		// The callback must be non-null.
		callback.onCollectionsLoaded(applications);
	}
}
