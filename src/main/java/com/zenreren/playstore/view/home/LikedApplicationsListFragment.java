/*
 * Pages through apps ranked against the current category id: every page index starts a
 * RankedAppsTask on the shared pool executor, which reports back to this fragment.
 */
package com.zenreren.playstore.view.home;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

import app.core.AppDataLoader;
import app.core.RankedAppsTask;

public class LikedApplicationsListFragment extends ApplicationListFragment {

	@Override
	protected final void loadPage(final int index) {

		// Each page holds 10 items liked with the app; the identity pairs its id with "indus".
		new RankedAppsTask(loader, index, PAGE_SIZE,
				new ApplicationIdentity(categoryId, "indus"), this)
				.executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
	}
}
