/*
 * Shows the user's managed apps as five stacked sections: installing, completed, updatable,
 * visible installed apps, and a last list filled through the mutation callbacks. getItems joins
 * them into one list in that order, so the base adapter's binding and clicks work on combined
 * positions; writes to that list come back through the callbacks, which apply them to allApps.
 * loadAll fills the sections through four background lookups run one after another.
 * onDownloadProgress then moves single apps between sections as the download service reports their
 * state, and notifies the exact insert, move, change or removal.
 */
package app.core;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.zenreren.playstore.model.ImmutableArrayList;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

public final class ManagedAppListAdapter extends AppListAdapter implements DownloadService.DownloadListener, ImmutableArrayList.MutationListener {
    public Menu menu;
    ArrayList<ApplicationDetails> completedApps = new ArrayList();
    ArrayList<ApplicationDetails> installingApps = new ArrayList();
    ArrayList<ApplicationDetails> updatableApps = new ArrayList();
    private ArrayList<ApplicationDetails> visibleApps = new ArrayList();
    private ArrayList<ApplicationDetails> allApps = new ArrayList();
    /**
     * Installed apps that need an update. applyResults places them at the front of visibleApps,
     * and installPending downloads them.
     */
    private ArrayList<ApplicationDetails> pendingApps = new ArrayList();
    private ImmutableArrayList.MutationListener<ApplicationDetails> mutationListener = this;
    DownloadQueueStore downloadQueue;
    private PackageManager packageManager;

    /**
     * Progress is only received if the activity's download service already exists at this point.
     * Pair each adapter with a call to unregister, since the service's listener list otherwise
     * keeps holding it.
     */
    public ManagedAppListAdapter(BaseDownloadActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        this.downloadQueue = DownloadQueueStore.forDownloads(activity);
        this.packageManager = activity.getPackageManager();
        if (this.activity != null && this.activity.getDownloadService() != null) {
            this.activity.getDownloadService().downloadListeners.add(this);
        }
    }

    // Loads installing, completed and updatable apps in turn, then the remaining installed apps.
    public final void loadAll(final OnLoadListener listener) {
        // Each lookup starts only inside the previous one's callback, so the four run one at a
        // time even on the shared pool. Each section is cleared and refilled from its own result.
        new BulkDetailsTask(this.appDataLoader, this.downloadQueue.getIdentitiesForSteps(new int[]{DownloadService.STATE_QUEUED, DownloadService.STATE_LINK, DownloadService.STATE_CONNECTING, DownloadService.STATE_DOWNLOADING}), "item_name", new AppDataLoader.AppListCallback() {
            @Override
            public final void onAppsLoaded(ArrayList<ApplicationDetails> results, int totalCount) {
                ManagedAppListAdapter.this.installingApps.clear();
                ManagedAppListAdapter.this.installingApps.addAll(results);
                new BulkDetailsTask(ManagedAppListAdapter.this.appDataLoader, ManagedAppListAdapter.this.downloadQueue.getIdentitiesForSteps(new int[]{DownloadService.STATE_DOWNLOADED}), "item_name", new AppDataLoader.AppListCallback() {
                    @Override
                    public final void onAppsLoaded(ArrayList<ApplicationDetails> results, int totalCount) {
                        ManagedAppListAdapter.this.completedApps.clear();
                        ManagedAppListAdapter.this.completedApps.addAll(results);
                        new BulkDetailsTask(ManagedAppListAdapter.this.appDataLoader, ManagedAppListAdapter.this.downloadQueue.getIdentitiesForSteps(new int[]{DownloadService.STATE_INSTALLING}), "item_name", new AppDataLoader.AppListCallback() {
                            @Override
                            public final void onAppsLoaded(ArrayList<ApplicationDetails> updatable, int totalCount) {
                                ManagedAppListAdapter.this.updatableApps.clear();
                                ManagedAppListAdapter.this.updatableApps.addAll(updatable);
                                AppDataLoader.AppListCallback refreshCall = new AppDataLoader.AppListCallback() {
                                    @Override
                                    public final void onAppsLoaded(ArrayList<ApplicationDetails> merged, int totalCount) {
                                        // applyResults must run after the three download sections
                                        // are filled, because it drops any app already in one of
                                        // them.
                                        ManagedAppListAdapter.this.applyResults(merged);
                                        ManagedAppListAdapter.this.notifyDataSetChanged();
                                        if (listener != null) {
                                            listener.onLoadComplete();
                                        }
                                    }
                                };
                                new InstalledAppsTask(ManagedAppListAdapter.this.appDataLoader, refreshCall).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor, new Void[0]);
                            }
                        }).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor, new Void[0]);
                    }
                }).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor, new Void[0]);
            }
        }).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor, new Void[0]);
    }

    /**
     * Incoming items are ignored. Rows come only from loadAll, from download progress and from
     * writes through the combined list.
     */
    @Override
    public final void addItems(ArrayList<ApplicationDetails> items) {
    }

    @Override
    public final ArrayList<ApplicationDetails> getItems() {
        // A new combined list is built on every call, so positions read from it reflect the
        // sections at that moment.
        return new ImmutableArrayList<>(this.installingApps, this.completedApps, this.updatableApps, this.visibleApps, this.allApps).setMutationListener(this.mutationListener);
    }

    @Override
    public final int getItemCount() {
        // Sums the section sizes without building the combined list. This must stay in step with
        // the five sections joined in getItems.
        return (((this.installingApps.size() + this.completedApps.size()) + this.updatableApps.size()) + this.visibleApps.size()) + this.allApps.size();
    }

    public final void unregister() {
        if (this.activity != null && this.activity.getDownloadService() != null) {
            this.activity.getDownloadService().downloadListeners.remove(this);
        }
    }

    @Override
    public final void onDownloadProgress(ApplicationIdentity applicationIdentity, int installStatus, float downloadProgress, long total) {
        AbstractCollection section;
        // Rows are matched by the ApplicationDetails the loader returns, so indexOf below depends
        // on that object's equality.
        ApplicationDetails details = this.appDataLoader.findDetails(applicationIdentity);
        // An app the catalogue doesn't hold has no row to place.
        if (details == null) {
            return;
        }
        // The old position must be read before any section changes, since the notify calls below
        // compare it with the new one.
        int oldPos = getItems().indexOf(details);
        // DownloadService's states: queued to downloading (0-3) are the installing section,
        // downloaded (6) is completed, installing (8) is updatable; cancelled (4) and no row (-1)
        // leave all three and show the app among the installed ones if it is there.
        if (installStatus >= DownloadService.STATE_QUEUED && installStatus <= DownloadService.STATE_DOWNLOADING) {
            section = this.installingApps;
            if (!section.contains(details)) {
                section.add(details);
            }
            // An app that enters a download section leaves the pending list, and the update-all
            // action hides once the list is empty.
            if (this.pendingApps.contains(details)) {
                this.pendingApps.remove(details);
                updatePendingVisibility();
            }
        } else {
            this.installingApps.remove(details);
        }
        if (installStatus == DownloadService.STATE_DOWNLOADED) {
            section = this.completedApps;
            if (!section.contains(details)) {
                section.add(details);
            }
            if (this.pendingApps.contains(details)) {
                this.pendingApps.remove(details);
                updatePendingVisibility();
            }
        } else {
            this.completedApps.remove(details);
        }
        if (installStatus == DownloadService.STATE_INSTALLING) {
            section = this.updatableApps;
            if (!section.contains(details)) {
                section.add(details);
            }
            if (this.pendingApps.contains(details)) {
                this.pendingApps.remove(details);
                updatePendingVisibility();
            }
        } else {
            this.updatableApps.remove(details);
        }
        if (installStatus == DownloadService.STATE_NONE || installStatus == DownloadService.STATE_CANCELLED) {
            // An installed app that has left the download sections goes back to the top of the
            // visible section if it is not already there.
            if (isInstalled(details.getPackageName()) && !this.installingApps.contains(details) && !this.updatableApps.contains(details)) {
                if (!this.visibleApps.contains(details)) {
                    this.visibleApps.add(0, details);
                    // applyResults clears visibleApps before it walks its argument, so it needs a
                    // copy; passing the live list would leave it with nothing to walk. The app may
                    // move into pending if it needs an update.
                    applyResults((ArrayList) this.visibleApps.clone());
                }
            } else {
                this.visibleApps.remove(details);
            }
        } else {
            this.visibleApps.remove(details);
        }
        int newPos = getItems().indexOf(details);
        // The cast requires the RecyclerView to use a LinearLayoutManager, or it throws
        // ClassCastException.
        int firstVisible = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // oldPos -1 means the app is newly shown (unless newPos is -1 too: it was never shown),
        // and newPos -1 means it is gone. The same index only redraws the row. Otherwise the row
        // is moved and then redrawn at its new place.
        if (oldPos == -1) {
            if (newPos != -1) {
                notifyItemInserted(newPos);
            }
        } else if (newPos == -1) {
            notifyItemRemoved(oldPos);
        } else if (oldPos == newPos) {
            notifyItemChanged(newPos);
        } else {
            notifyItemMoved(oldPos, newPos);
            notifyItemChanged(newPos);
            // If the list was at its first row, it scrolls back to 0 so that a row moved to the
            // top stays in view.
            if (firstVisible == 0) {
                this.recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * The menu is null until a caller assigns it, and until then nothing is shown or hidden. The
     * update-all action is visible exactly when apps are pending.
     */
    private void updatePendingVisibility() {
        if (this.menu != null) {
            if (this.pendingApps.size() > 0) {
                this.menu.findItem(R.id.action_update_all).setVisible(true);
            } else {
                this.menu.findItem(R.id.action_update_all).setVisible(false);
            }
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is turned into false.
            this.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds visibleApps from an app list. Apps already in a download section are dropped, and
     * installed apps needing an update are moved into pending. Example: results [A, B, C] with B
     * installing and C needing an update leave results [A] and pending [C], so visibleApps becomes
     * [C, A]. The argument list is changed in place.
     */
    private void applyResults(ArrayList<ApplicationDetails> results) {
        this.visibleApps.clear();
        this.pendingApps.clear();
        ListIterator<ApplicationDetails> it = results.listIterator();
        while (it.hasNext()) {
            ApplicationDetails app = it.next();
            if (!this.completedApps.contains(app) && !this.installingApps.contains(app) && !this.updatableApps.contains(app)) {
                if (AppUtils.needsUpdate(this.activity, app)) {
                    this.pendingApps.add(app);
                    it.remove();
                }
                continue;
            }
            it.remove();
        }
        updatePendingVisibility();
        results.addAll(0, this.pendingApps);
        this.visibleApps.addAll(results);
    }

    /**
     * A download starts for every pending app. The list itself is not cleared here; entries leave
     * it as progress callbacks place them in a download section.
     */
    public final void installPending() {
        Iterator it = this.pendingApps.iterator();
        while (it.hasNext()) {
            ApplicationDetails pendingApp = (ApplicationDetails) it.next();
            this.activity.getDownloadService().startDownload(new ApplicationIdentity(pendingApp), new ContentValues());
        }
    }

    /**
     * These callbacks receive writes made through the list returned by getItems and apply them all
     * to allApps.
     */
    @Override
    public final boolean onAddAll(Collection collection) {
        return this.allApps.addAll(collection);
    }

    @Override
    public final boolean onAddAllAt(int location, Collection collection) {
        return this.allApps.addAll(location, collection);
    }

    @Override
    public final boolean onRemove(Object object) {
        return this.allApps.remove(object);
    }

    @Override
    public final boolean onRemoveAll(Collection collection) {
        return this.allApps.removeAll(collection);
    }

    @Override
    public final boolean onRetainAll(Collection collection) {
        return this.allApps.retainAll(collection);
    }

    @Override
    public final Object onRemoveAt(int location) {
        // An empty allApps returns null instead of throwing. Otherwise the location is used
        // directly as an index into allApps.
        if (this.allApps.size() > 0) {
            return this.allApps.remove(location);
        }
        return null;
    }

    @Override
    public final void onAddAt(int index, Object object) {
        this.allApps.add(index, (ApplicationDetails) object);
    }

    @Override
    public final boolean onAdd(Object object) {
        return this.allApps.add((ApplicationDetails) object);
    }

    /**
     * Called once after loadAll has filled every section and notified the RecyclerView.
     */
    public interface OnLoadListener {
        void onLoadComplete();
    }
}
