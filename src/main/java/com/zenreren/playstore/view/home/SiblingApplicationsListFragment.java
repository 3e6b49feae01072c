/*
 * Lists other applications from the same developer. A factory builds the arguments Bundle, and
 * each page is loaded with a SiblingAppsTask on the shared pool executor.
 */
package com.zenreren.playstore.view.home;

import android.os.Bundle;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

import app.core.AppDataLoader;
import app.core.SiblingAppsTask;

public class SiblingApplicationsListFragment extends ApplicationListFragment {

	public static ApplicationListFragment newInstance(final String categoryId) {

		ApplicationListFragment fragment = new SiblingApplicationsListFragment();

		Bundle args = new Bundle();
		// Unlike the similar and top-list factories, categoryId is stored for every value, with no
		// special case.
		args.putString("categoryId", categoryId);
		args.putString("source", "browse");
		args.putString("source_type", "app_details");
		args.putString("sub_source_type", "app_from_same_developer");
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected final void loadPage(final int index) {

		new SiblingAppsTask(loader, index, PAGE_SIZE,
				new ApplicationIdentity(categoryId, "indus"), this)
				.executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);

	}

}
