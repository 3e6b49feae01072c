/*
 * Pages through a category's popular apps by handing each page index and the page size straight to
 * the loader, which reports back to this fragment.
 */
package com.zenreren.playstore.view.home;

public class PopularApplicationListFragment extends ApplicationListFragment {

	@Override
	protected final void loadPage(final int index) {

		// Each page holds 10 popular items; the loader reads the popular filter level.
		loader.loadPopular(index, PAGE_SIZE, categoryId, this);
	}
}
