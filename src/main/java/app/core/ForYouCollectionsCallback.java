/*
 * Fetches each dynamic collection named in the loaded list on the small executor and inserts every
 * non-empty result as a feed section with a browse intent. Every per-collection callback from one
 * onCollectionsLoaded call shares the same loader and the same boolean array. The array lets
 * ForYouFragment.positionAfterShown keep the list's order as results arrive. Each callback reads
 * the fragment's context and adapter when it runs and gives up if either is gone.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.zenreren.playstore.model.ForYouItem;
import com.zenreren.playstore.provider.model.DynamicCollection;
import com.zenreren.playstore.view.SpecialAppsActivity;
import com.zenreren.playstore.view.home.DynamicApplicationListFragment;

import java.util.ArrayList;

/**
 * Fetches each dynamic collection and inserts it after apps_from_devs and the earlier collections
 * already shown, so the sections keep the list's order whatever order they arrive in. An empty
 * list starts no task and leaves the section spinner showing.
 */
final class ForYouCollectionsCallback implements AppDataLoader.CollectionsCallback {

    final ForYouFragment fragment;
    /**
     * One loader, handed in by the fragment, serves every CollectionAppsTask started here.
     */
    private AppDataLoader loader;

    ForYouCollectionsCallback(final ForYouFragment fragment, AppDataLoader loader) {
        this.fragment = fragment;
        this.loader = loader;
    }

    @Override
    public final void onCollectionsLoaded(final ArrayList<CollectionRecord> collections) {
        // Marks the collections whose section went in.
        final boolean[] added = new boolean[collections.size()];

        for (CollectionRecord record : collections) {

            String collectionId = record.id;
            AppDataLoader.CollectionCallback onLoadCollectionCallback = new AppDataLoader.CollectionCallback() {
                @Override
                public final void onCollectionLoaded(DynamicCollection collection) {
                    // A detached fragment stops here, before the spinner check, so the spinner is
                    // not hidden in that case.
                    if(fragment.context == null || fragment.forYouAdapter == null) return;

                    // indexOf returns the first element equal to this record, so two equal records
                    // would share a position and the same slot.
                    int position = collections.indexOf(record);
                    if(collection != null && collection.applications.size() > 0) {
                        Intent appsFromDevsIntent = new Intent(fragment.context, SpecialAppsActivity.class);
                        appsFromDevsIntent.putExtra("extraHeading", collection.collectionName);
                        appsFromDevsIntent.putExtra("extraId", collection.collectionId);
                        appsFromDevsIntent.putExtra("extraFragment", DynamicApplicationListFragment.class.getName());
                        appsFromDevsIntent.putExtra("source", "browse");
                        appsFromDevsIntent.putExtra("source_type", "for_you");
                        appsFromDevsIntent.putExtra("sub_source_type", collection.collectionName);
                        // Sections start at 1, after apps_from_devs. Example: collections 0 and 1
                        // are shown and collection 3 arrives, giving 1 + 2 = 3.
                        int at = ForYouFragment.positionAfterShown(added, position, 1);
                        fragment.forYouAdapter.addItem(at, new ForYouItem(collection.collectionName, collection.applications, appsFromDevsIntent));
                    }

                    // Runs for the last collection even when it came back null or empty, so the
                    // spinner still goes away.
                    if (position == collections.size() - 1) {
                        fragment.sectionLoadingView.setVisibility(View.GONE);
                    }
                }
            };

            CollectionAppsTask collectionAppsTask = new CollectionAppsTask(loader, collectionId, 0, onLoadCollectionCallback);
            collectionAppsTask.executeOnExecutor(AppDataLoader.SmallExecutorHolder.executor);
        }


    }
}
