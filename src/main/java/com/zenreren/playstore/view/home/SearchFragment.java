/*
 * Shows search results in the shared application list. A factory sets the tracking fields and the
 * query. While the fragment is started, the hosting HomeActivity's search box shows that query.
 * Each page is fetched by a SearchTask.
 */
package com.zenreren.playstore.view.home;

import android.os.Bundle;
import android.view.View;

import com.zenreren.playstore.R;

import app.core.AppDataLoader;
import app.core.CacheDirectories;
import app.core.SearchTask;

public class SearchFragment extends ApplicationListFragment {

	public static final String TAG = CacheDirectories.queryKey;

	/**
	 * Fields are set directly on the new instance, not through an arguments Bundle. The sourceType
	 * parameter goes only to setQuery, together with the query.
	 */
	public static ApplicationListFragment newSearchInstance(final String sourceType, final String query) {
		SearchFragment fragment = new SearchFragment();

		fragment.source = "search";
		fragment.sourceType = "not_defined";
		fragment.subSourceType = "not_defined";
		fragment.setQuery(sourceType, query);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		final String noItemsText = getString(R.string.no_search_items_text);
		emptyView.setText(noItemsText);
	}

	@Override
	public void onStart() {

		super.onStart();

		// The host must be a HomeActivity or this cast throws; onStop clears the same box.
		final HomeActivity activity = (HomeActivity) getActivity();
		activity.searchEditText.setText(query);
	}

	@Override
	public void onStop() {

		super.onStop();

		final HomeActivity activity = (HomeActivity) getActivity();
		activity.searchEditText.setText("");
	}

	@Override
	protected final void loadPage(final int index) {

		new SearchTask(loader, query, index, this).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);

	}

}
