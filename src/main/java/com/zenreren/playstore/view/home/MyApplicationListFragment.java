/*
 * Shows the user's managed apps in a ManagedAppListAdapter, which loads all of its sections
 * itself. loadPage asks the adapter to load everything. Once it finishes, loadPage reports an
 * empty result for the requested index to the base fragment, so the base paging sees the load
 * complete while the rows come from the adapter.
 */
package com.zenreren.playstore.view.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.service.DownloadService;

import java.util.ArrayList;

import app.core.AppListAdapter;
import app.core.BaseDownloadActivity;
import app.core.ManagedAppListAdapter;

/**
 * The user's apps: installing, completed, updatable and installed apps, all loaded at once.
 */
public class MyApplicationListFragment extends ApplicationListFragment {

	/** Download progress for the rows; unset here: the adapter registers itself with the service. */
	public DownloadService.DownloadListener progressListener;

	public static MyApplicationListFragment newInstance() {

		MyApplicationListFragment fragment = new MyApplicationListFragment();

		Bundle args = new Bundle();
		// No categoryId is stored; the three tags mark this list as the browse/my_apps source.
		args.putString("source", "browse");
		args.putString("source_type", "my_apps");
		args.putString("sub_source_type", "my_apps");
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected AppListAdapter createAdapter(final BaseDownloadActivity activity, final RecyclerView list) {
		return new ManagedAppListAdapter(activity, list);
	}

	@Override
	public ManagedAppListAdapter getAppAdapter() {
		// The cast relies on appAdapter being the adapter that createAdapter returned.
		return (ManagedAppListAdapter) appAdapter;
	}

	public BaseDownloadActivity getHostActivity() {
		return (BaseDownloadActivity) getActivity();
	}

	@Override
	protected final void loadPage(final int index) {

		// The adapter loads every section in one go, so the first page is the whole list.
		getAppAdapter().loadAll(new ManagedAppListAdapter.OnLoadListener() {
			@Override
			public void onLoadComplete() {
				// The list is empty on purpose: the adapter already holds the rows, and this call
				// only marks the page index as loaded.
				onAppsLoaded(new ArrayList<ApplicationDetails>(), index);
			}
		});
	}
}
