/*
 * Pages through the apps of one collection: every page index starts a CollectionAppsTask on the
 * shared pool executor, and the callback adapter passes the results back to this fragment.
 */
package com.zenreren.playstore.view.home;

import app.core.AppDataLoader;
import app.core.CollectionAppsTask;
import app.core.CollectionCallbackAdapter;

public class DynamicApplicationListFragment extends ApplicationListFragment {

	@Override
	protected final void loadPage(final int index) {

		// Each page holds 10 items of the collection whose id is categoryId; the adapter hands
		// the collection's apps on with the page's start.
		new CollectionAppsTask(loader, categoryId, index,
				new CollectionCallbackAdapter(loader, this, index))
				.executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
	}
}
