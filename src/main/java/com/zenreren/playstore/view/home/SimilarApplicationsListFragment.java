/*
 * Lists applications similar to the one being viewed. The factory fills the arguments Bundle, and
 * each page is fetched by an IdentityListTask built from the category id.
 */
package com.zenreren.playstore.view.home;

import android.os.Bundle;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

import app.core.AppDataLoader;
import app.core.IdentityListTask;

public class SimilarApplicationsListFragment extends ApplicationListFragment {

	public static ApplicationListFragment newInstance(final String categoryId) {

		ApplicationListFragment fragment = new SimilarApplicationsListFragment();

		Bundle args = new Bundle();
		// For "50000" the categoryId key is left out of the arguments entirely, while the three
		// tracking strings are always set.
		if (!"50000".equals(categoryId)) {
			args.putString("categoryId", categoryId);
		}
		args.putString("source", "browse");
		args.putString("source_type", "app_details");
		args.putString("sub_source_type", "you_may_also_like");
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected final void loadPage(final int index) {

		new IdentityListTask(loader, index, PAGE_SIZE,
				new ApplicationIdentity(categoryId, "indus"), this)
				.executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
	}

}
