/*
 * Adapts a collection result to the list callback. It forwards the collection's applications
 * together with the start offset fixed at construction, so collection pages can feed code written
 * for AppListCallback.
 */
package app.core;

import app.core.AppDataLoader.AppListCallback;
import app.core.AppDataLoader.CollectionCallback;

import com.zenreren.playstore.provider.model.DynamicCollection;

public final class CollectionCallbackAdapter implements CollectionCallback {
	private AppListCallback callback;
	private AppDataLoader loader;
	private int start;

	public CollectionCallbackAdapter(AppDataLoader appDataLoader, AppListCallback appListCallback, int start) {
		loader = appDataLoader;
		callback = appListCallback;
		this.start = start;
	}

	@Override
    public final void onCollectionLoaded(DynamicCollection collection) {
		// collection must not be null.
		callback.onAppsLoaded(collection.applications, start);
	}

}
