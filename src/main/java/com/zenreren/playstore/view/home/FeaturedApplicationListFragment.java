/*
 * Pages through featured apps: every page index starts a FeaturedAppsTask on the shared pool
 * executor, which reports back to this fragment.
 */
package com.zenreren.playstore.view.home;

import app.core.AppDataLoader;
import app.core.FeaturedAppsTask;

public class FeaturedApplicationListFragment extends ApplicationListFragment {

	@Override
	protected final void loadPage(final int index) {

		// Each page holds 10 featured items.
		new FeaturedAppsTask(loader, index, PAGE_SIZE, categoryId, this)
				.executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
	}
}
