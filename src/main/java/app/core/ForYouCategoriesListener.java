/*
 * Turns a loaded category list into feed sections. For each category it starts a
 * CategoryRecommendedTask on the small executor, and that task's callback builds a browse intent
 * and inserts a ForYouItem into the fragment's adapter. The listener reads the fragment's context,
 * views and adapter directly. Each callback rechecks them because the fragment may detach before
 * the callback runs. All callbacks from one onCategoriesLoaded call share one boolean array, which
 * ForYouFragment.positionAfterShown uses to place each section.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenreren.playstore.model.ForYouItem;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.Category;
import com.zenreren.playstore.view.CategorizedAppsActivity;
import com.zenreren.playstore.view.home.RecommendedApplicationListFragment;

import java.util.ArrayList;

/**
 * Adds one section per category. Each category is fetched on its own task and inserted behind
 * apps_from_devs, top apps and the earlier categories already shown, so the sections keep the
 * categories' order when callbacks come out of turn.
 */
final class ForYouCategoriesListener implements CategoryRepository.OnCategoriesLoadedListener {

    /**
     * Package-private; the anonymous callbacks reach it as listener.fragment, so they see the
     * fragment's fields as they are when each result arrives.
     */
    final ForYouFragment fragment;

    ForYouCategoriesListener(final ForYouFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCategoriesLoaded(final ArrayList<Category> categories) {
        // A detached fragment starts no task at all, so the section spinner is left to whatever
        // hid it before.
        if (fragment.context == null) return;
        // Marks the categories whose section went in.
        final boolean[] added = new boolean[categories.size()];

        for (int i = 0; i < categories.size(); i++) {
            final int index = i;

            // Connectivity is checked again for each category. Offline, no task starts for that
            // index, so its callback never runs; showOfflineState has already hidden the section
            // spinner for that case.
            if(!AppUtils.isNetworkConnected(fragment.context)) {
                fragment.showOfflineState();
                continue;
            }

            fragment.offlineView.setVisibility(View.GONE);
            fragment.contentView.setVisibility(View.VISIBLE);

            Context context = fragment.context.getApplicationContext();
            AppDataLoader loader = new AppDataLoader(context);
            String categoryId = categories.get(index).getCategoryId();
            final ForYouCategoriesListener listener = this;
            AppDataLoader.AppListCallback onLoadCallback = new AppDataLoader.AppListCallback() {
                @Override
                public final void onAppsLoaded(ArrayList<ApplicationDetails> apps, int total) {
                    Category category = categories.get(index);

                    // An empty result or a detached fragment inserts nothing but still falls
                    // through to the last-index check, so the spinner can still be hidden.
                    if(apps.size() > 0 && listener.fragment.context != null && listener.fragment.forYouAdapter != null) {
                        boolean sectionExists = false;
                        // Scans every existing section. A category whose name equals any heading
                        // already in the list, including a repeated category name, is not added
                        // again.
                        for (ForYouItem forYouItem : listener.fragment.forYouAdapter.items) {
                            sectionExists |= forYouItem.getHeading().equals(category.getCategoryName());
                        }

                        if(!sectionExists) {
                            Intent browseIntent = new Intent(listener.fragment.context, CategorizedAppsActivity.class);
                            browseIntent.putExtra("com.zenreren.playstore.CATEGORY_ID", category.getCategoryId());
                            browseIntent.putExtra("extraFragment", RecommendedApplicationListFragment.class.getName());
                            browseIntent.putExtra("source", "browse");
                            browseIntent.putExtra("source_type", "for_you");
                            browseIntent.putExtra("sub_source_type", categories.get(index).getCategoryId());

                            // Sections start at 2, behind apps_from_devs and top apps. Example:
                            // categories 0 and 2 are already shown and category 3 arrives, giving
                            // 2 + 2 = 4. If the list is shorter than that, addItem appends
                            // instead.
                            int at = ForYouFragment.positionAfterShown(added, index, 2);
                            listener.fragment.forYouAdapter.addItem(at, new ForYouItem(category.getCategoryName(), apps, browseIntent));
                        }
                    }

                    // Tied to the last category's callback, not to all of them, so the spinner can
                    // disappear while earlier categories are still loading.
                    if (index == categories.size() - 1) {
                        listener.fragment.sectionLoadingView.setVisibility(View.GONE);
                    }
                }
            };

            CategoryRecommendedTask task = new CategoryRecommendedTask(loader, categoryId, onLoadCallback);
            task.executeOnExecutor(AppDataLoader.SmallExecutorHolder.executor);
        }


    }
}
