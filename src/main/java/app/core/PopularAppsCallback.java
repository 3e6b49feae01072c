/*
 * Receives the top apps list and adds it to the fragment's feed at position 1, unless a section
 * with that heading is already present. It then starts CategoryRepository.LoadCategoriesTask on
 * AsyncTask.THREAD_POOL_EXECUTOR with a ForYouCategoriesListener for the same fragment. That makes
 * it the link between the featured/top-apps step and the category sections. It reads the
 * fragment's package-private context and adapter and checks them before acting.
 */
package app.core;

import android.content.Intent;
import android.os.AsyncTask;

import com.zenreren.playstore.model.ForYouItem;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.view.SpecialAppsActivity;
import com.zenreren.playstore.view.home.PopularApplicationListFragment;

import java.util.ArrayList;

/**
 * Inserts top apps at position 1, then starts the category load. An empty popular list adds
 * nothing, but the categories still load, and their callbacks hide the section spinner.
 */
final class PopularAppsCallback implements AppDataLoader.AppListCallback {

    private ForYouFragment fragment;

    PopularAppsCallback(final ForYouFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAppsLoaded(final ArrayList<ApplicationDetails> apps, int total) {
        // Detached, it adds no section and starts no category load, so the section spinner is
        // never hidden by a category callback.
        if (fragment.context == null || fragment.forYouAdapter == null) return;

        if(apps.size() > 0) {
            boolean sectionExists = false;
            // Compared against the localized heading. A top-apps section left from an earlier load
            // stops a second one being added.
            for (ForYouItem forYouItem : fragment.forYouAdapter.items) {
                sectionExists |= forYouItem.getHeading().equals(fragment.getString(R.string.top_apps));
            }

            if(!sectionExists) {
                Intent topAppsIntent = new Intent(fragment.context, SpecialAppsActivity.class);
                topAppsIntent.putExtra("extraHeading", fragment.getString(R.string.top_apps));
                topAppsIntent.putExtra("requireItemId", false);
                topAppsIntent.putExtra("extraFragment", PopularApplicationListFragment.class.getName());
                topAppsIntent.putExtra("source", "browse");
                topAppsIntent.putExtra("source_type", "for_you");
                topAppsIntent.putExtra("sub_source_type", "popular_apps");
                // Position 1 puts it right after apps_from_devs. In an empty list addItem appends
                // it at 0 instead.
                fragment.forYouAdapter.addItem(1, new ForYouItem(fragment.getString(R.string.top_apps), apps, topAppsIntent));
            }
        }

        // Checked again before creating the repository; the category task runs even when the
        // popular list was empty.
        if(fragment.context != null) {
            CategoryRepository categoryRepository = new CategoryRepository(fragment.context);
            ForYouCategoriesListener listener = new ForYouCategoriesListener(fragment);
            CategoryRepository.LoadCategoriesTask task = new CategoryRepository.LoadCategoriesTask(categoryRepository, listener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
