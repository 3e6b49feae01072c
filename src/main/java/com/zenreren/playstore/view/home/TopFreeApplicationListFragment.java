/*
 * Lists top free applications for a category. Each page request uses a filter level read from the
 * settings provider just before the load.
 */
package com.zenreren.playstore.view.home;

import android.os.Bundle;

import app.core.AppDataLoader;
import app.core.PopularAppsTask;
import core.ProviderUris;

public class TopFreeApplicationListFragment extends ApplicationListFragment {

	public static ApplicationListFragment newInstance(final String categoryId) {

		ApplicationListFragment fragment = new TopFreeApplicationListFragment();

		Bundle args = new Bundle();
		// For "50000" the categoryId key is omitted, yet sub_source_type below still records the
		// raw value.
		if (!"50000".equals(categoryId)) {
			args.putString("categoryId", categoryId);
		}
		args.putString("source", "browse");
		args.putString("source_type", "free");
		args.putString("sub_source_type", categoryId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected final void loadPage(final int index) {

		// The filter level comes from the content provider and defaults to 0
		final Bundle filterBundle = loader.context.getContentResolver()
				.call(ProviderUris.Settings.filterUri, "getFreeFilterLevel", null, null);
		final int filterLevel = filterBundle != null ? filterBundle.getInt("filterLevel") : 0;

		// The provider call above runs synchronously on the calling thread before the task starts;
		// "false" here is where the paid list passes "true".
		new PopularAppsTask(loader, index, PAGE_SIZE, filterLevel, categoryId, "false", this)
				.executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);

	}
}
