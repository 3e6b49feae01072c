/*
 * Pages through a category's recommended apps. newInstance stores the category id and source tags
 * (with source_type "popular") as arguments, and loadPage starts a RecommendedAppsTask for each
 * page index on the shared pool executor.
 */
package com.zenreren.playstore.view.home;

import android.os.Bundle;

import app.core.AppDataLoader;
import app.core.RecommendedAppsTask;

public class RecommendedApplicationListFragment extends ApplicationListFragment {

	public static ApplicationListFragment newInstance(final String categoryId) {

		ApplicationListFragment fragment = new RecommendedApplicationListFragment();

		Bundle args = new Bundle();
		// categoryId is left out for "50000", but sub_source_type always records it.
		if (!"50000".equals(categoryId)) {
			// "50000" is the value of HomeActivity.HOME_CATEGORY, so the home category leaves
			// categoryId unset.
			args.putString("categoryId", categoryId);
		}
		args.putString("source", "browse");
		args.putString("source_type", "popular");
		args.putString("sub_source_type", categoryId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected final void loadPage(final int index) {

		// Each page holds 10 items of the category.
		new RecommendedAppsTask(loader, index, categoryId, this)
				.executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
	}
}
