/*
 * Hosts the For You tab: a looping banner carousel above a vertical list of app carousels, each
 * list entry a ForYouItem drawn by ForYouAdapter. onViewCreated either refills both adapters from
 * the saved bundle or starts two independent loads. Banners come through BannerAppsTask. Sections
 * come through a chain: FeaturedAppsTask adds apps_from_devs, then starts either dynamic
 * collections (ForYouCollectionsCallback) or top apps (PopularAppsCallback, which then loads
 * categories through ForYouCategoriesListener). These helpers share the package-private context,
 * view and adapter fields. Every async callback checks those fields first because onDetach nulls
 * them. Download progress is passed to both adapters, which refresh only views showing the
 * matching app.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.model.ForYouItem;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.model.Category;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.view.SpecialAppsActivity;
import com.zenreren.playstore.view.home.FeaturedApplicationListFragment;
import com.zenreren.playstore.view.home.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ForYouFragment extends Fragment implements DownloadListenerProvider, DownloadService.DownloadListener {
    /**
     * Counts the sections that sit before the categories (apps_from_devs and top apps) in the
     * restore check of onViewCreated.
     */
    private final int headerCount = 2;
    static final String TAG = ForYouFragment.class.getSimpleName();
    /**
     * Set to the host activity in onAttach and cleared in onDetach. Every callback treats null as
     * detached and stops.
     */
    Context context;
    /**
     * Package-private so the section callbacks in this package can switch spinners and offline
     * state.
     */
    View emptyView, offlineView, loadingView, sectionLoadingView, contentView;
    private View retryButton;
    private VerticalAdapterView forYouList;
    private AutoScrollPager bannerPager;
    private BannerAdapter bannerAdapter;
    ForYouAdapter forYouAdapter;

    public static Fragment newInstance() {
        return new ForYouFragment();
    }

    public ForYouFragment() {}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every task in this list is cancelled, and the list is cleared, when instance state is saved.
     */
    private List<AsyncTask> pendingTasks = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_for_you, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applied before the loads below, whose callbacks look up localized headings with
        // getString.
        AppUtils.applySavedLanguage(getActivity().getApplicationContext());

        emptyView = view.findViewById(R.id.empty_state);
        offlineView = view.findViewById(R.id.offline_state);
        retryButton = view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(retryListener);
        contentView = view.findViewById(R.id.content_cont);
        loadingView = view.findViewById(R.id.loading_indicator);
        // The main spinner shows until featured apps arrive. The section spinner stays hidden
        // until then.
        loadingView.setVisibility(View.VISIBLE);
        sectionLoadingView = view.findViewById(R.id.section_loading_indicator);
        sectionLoadingView.setVisibility(View.GONE);

        bannerPager = (AutoScrollPager)view.findViewById(R.id.for_you_banner_carousel);
        // The cast requires the host activity to be a HomeActivity; any other host throws
        // ClassCastException here.
        bannerAdapter = new BannerAdapter((HomeActivity)context);
        bannerPager.setAdapter(bannerAdapter);

        forYouList = (VerticalAdapterView)view.findViewById(R.id.for_you_cards);
        // The list adapter likewise needs the host to be a BaseDownloadActivity.
        forYouAdapter = new ForYouAdapter((BaseDownloadActivity)context);
        forYouList.setAdapter(forYouAdapter);

        // Banners load independently of the sections and can finish before or after them.
        loadBanners(savedInstanceState);

        List<Category> categories = new ArrayList<Category>();
        // The categories are read here only to count them for the restore check. A
        // NetworkOnMainThreadException is logged and leaves the list empty.
        try {
            CategoryRepository categoryRepository = new CategoryRepository(getActivity());
            categories = categoryRepository.loadCategories();
        }catch (NetworkOnMainThreadException e) {
            CrashLogger.logError();
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("forYouItems")) {

            // Reuse the saved sections only when they look complete
            String currentLanguage = Locale.getDefault().getLanguage();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            String language = preferences.getString("selectedLanguage", currentLanguage);
            // Saved sections are reused when the language is English and more than 3 were saved,
            // or when the saved count equals categories plus headerCount. Example: 5 categories
            // need exactly 7 saved sections. With the empty list left by the caught exception,
            // exactly 2 would match.
            if((language.equalsIgnoreCase("en")
                    && savedInstanceState.getParcelableArrayList("forYouItems").size() > 3) || savedInstanceState
                    .getParcelableArrayList("forYouItems").size() == categories.size()+headerCount) {

                ArrayList<ForYouItem> bundleForYouApps = savedInstanceState.getParcelableArrayList("forYouItems");
                if (savedInstanceState.containsKey("forYouItems")) {
                    // The cached carousels are dropped with the items, since their positions no
                    // longer match the restored list.
                    forYouAdapter.items.clear();
                    forYouAdapter.items.addAll(bundleForYouApps);
                    forYouAdapter.cachedViews.clear();
                    forYouAdapter.notifyDataSetChanged();
                    CrashLogger.log();
                }

                // Returning here skips loadForYouItems, so a restored screen makes no section
                // requests.
                loadingView.setVisibility(View.GONE);
                return;
            }
        }

        // In case the savedInstanceState is null or does not contain the required data
        loadForYouItems();
    }

    /**
     * Where section index of a batch goes: first, moved past the earlier sections of the batch
     * already shown, so the batch keeps its order whatever order its loads finish in. Marks index
     * as shown.
     */
    static int positionAfterShown(boolean[] shown, int index, int first) {
        // Counts the shown sections before index. Example with first 2 and shown [true, false,
        // true]: index 3 gets 4. If index 1 then arrives, it gets 3 and pushes index 2's section
        // from 3 to 4, keeping the order. Index must be below shown.length.
        int at = first;
        for (int k = 0; k < index; k++) {
            if (shown[k]) at++;
        }
        // Marking index here makes every later index count this section.
        shown[index] = true;
        return at;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll is started on every resume and its timers are cancelled on every pause, so
        // it never runs while paused.
        bannerPager.setupAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerPager.cancelTimers();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the horizontal offset is saved. onViewStateRestored restores it with scrollTo(x, 0).
        if (contentView != null) outState.putInt("scrollPosition", contentView.getScrollX());

        // Banners and sections are saved only below Android N; from N on they are never saved, and
        // onViewCreated reloads them. getRealCount()*3 is positive exactly when the adapter holds
        // at least one app.
        if(bannerAdapter != null && bannerAdapter.getRealCount()*3 > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            outState.putSerializable("bannerApplications", bannerAdapter.apps);
        }

        if(forYouAdapter != null && forYouAdapter.getCount() > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            outState.putParcelableArrayList("forYouItems", forYouAdapter.items);
        }

        // Cancelling with true may interrupt tasks that are already running.
        for (AsyncTask pendingTask : pendingTasks) {
            pendingTask.cancel(true);
        }
        pendingTasks.clear();
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null && contentView != null) {
            // Only the x offset is restored. A bundle without the key gives 0.
            contentView.scrollTo(savedInstanceState.getInt("scrollPosition"), 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity itself; the loaders are given its application context.
        context = activity;
    }

    @Override
    public void onDetach() {
        // The views drop their adapters and the fields are nulled. Callbacks that land after
        // detach then find null adapters and return.
        bannerPager.setAdapter(null);
        forYouList.setAdapter(null);
        bannerAdapter = null;
        forYouAdapter = null;

        super.onDetach();
        context = null;
    }

    private void loadBanners(final Bundle savedInstanceState) {
        // Called from onViewCreated and the retry button; does nothing once detached.
        if (context == null) return;

        // Offline, no banner task starts and both spinners are hidden.
        if(!AppUtils.isNetworkConnected(context)) {
            offlineView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            sectionLoadingView.setVisibility(View.GONE);
            return;
        }

        offlineView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        // A saved banner list is shown without any network request.
        if (savedInstanceState != null && savedInstanceState.containsKey("bannerApplications")) {
            // Unchecked cast: onSaveInstanceState writes this entry as the adapter's ArrayList.
            ArrayList<ApplicationDetails> bannerApps = (ArrayList<ApplicationDetails>)savedInstanceState.getSerializable("bannerApplications");
            if(bannerAdapter != null) {
                bannerAdapter.apps.clear();
                bannerAdapter.apps.addAll(bannerApps);
                bannerAdapter.notifyDataSetChanged();
                CrashLogger.log();
            }
            return;
        }

        Context appContext = context.getApplicationContext();
        AppDataLoader loader = new AppDataLoader(appContext);
        AppDataLoader.AppListCallback onLoadCallback = new AppDataLoader.AppListCallback() {
            @Override
            public final void onAppsLoaded(ArrayList<ApplicationDetails> apps, int total) {
                // The banner callback and the sections callback both switch emptyView and
                // contentView, so whichever finishes last decides what shows.
                if (context == null) return;

                if (bannerAdapter != null && apps.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    bannerAdapter.apps.clear();
                    bannerAdapter.apps.addAll(apps);
                    bannerAdapter.notifyDataSetChanged();
                    CrashLogger.log();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    sectionLoadingView.setVisibility(View.GONE);
                }
            }
        };

        BannerAppsTask task = new BannerAppsTask(loader, onLoadCallback);
        task.executeOnExecutor(AppDataLoader.SmallExecutorHolder.executor);
    }

    private void loadForYouItems() {
        // Reached from onViewCreated and from retry; the main spinner turns on again before the
        // connectivity check.
        if (context == null) return;

        loadingView.setVisibility(View.VISIBLE);
        if(!AppUtils.isNetworkConnected(context)) {
            offlineView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            sectionLoadingView.setVisibility(View.GONE);
            return;
        }

        offlineView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        final Context appContext = context.getApplicationContext();
        AppDataLoader loader = new AppDataLoader(appContext);
        AppDataLoader.AppListCallback onLoadCallback = new AppDataLoader.AppListCallback() {

            @Override
            public final void onAppsLoaded(ArrayList<ApplicationDetails> apps, int total) {
                // Either field being null means the fragment detached; nothing is inserted and no
                // follow-up load starts.
                if (context == null || forYouAdapter == null) return;

                if(apps.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);

                    Intent devAppsIntent = new Intent(context, SpecialAppsActivity.class);
                    devAppsIntent.putExtra("extraHeading", getString(R.string.apps_from_devs));
                    devAppsIntent.putExtra("extraFragment", FeaturedApplicationListFragment.class.getName());
                    devAppsIntent.putExtra("source", "browse");
                    devAppsIntent.putExtra("source_type", "for_you");
                    devAppsIntent.putExtra("sub_source_type", "best_apps");

                    // If the list already has items and the first heading is not apps_from_devs,
                    // an equal item is removed and a new one goes to the front. If the first
                    // heading already matches, nothing is inserted, so a retry does not duplicate
                    // it.
                    if(forYouAdapter.getCount() > 0 && forYouAdapter.items.get(0) != null) {

                        if (!getString(R.string.apps_from_devs).equalsIgnoreCase(forYouAdapter.items.get(0).getHeading())) {
                            forYouAdapter.remove(new ForYouItem(getString(R.string.apps_from_devs), apps, devAppsIntent));
                            forYouAdapter.addItem(0, new ForYouItem(getString(R.string.apps_from_devs), apps, devAppsIntent));
                        }

                    } else {
                        forYouAdapter.addItem(0, new ForYouItem(getString(R.string.apps_from_devs), apps, devAppsIntent));
                    }

                }

                // The language decides the next step. English asks the configuration provider
                // whether dynamic collections are on; every other language goes straight to top
                // apps.
                String currentLanguage = Locale.getDefault().getLanguage();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                String language = preferences.getString("selectedLanguage", currentLanguage);
                if(language.equalsIgnoreCase("en")) {

                    Bundle result = context.getApplicationContext().getContentResolver()
                            .call(ProviderUris.configurationUri, "isDynamicCollectionEnabled", null, null);
                    // A null Bundle from ContentResolver.call counts as disabled.
                    boolean dynamicCollectionsEnabled = result != null && result.getBoolean("isDynamicCollectionEnabled");


                    if (dynamicCollectionsEnabled) {
                        if (context != null) {
                            if(AppUtils.isNetworkConnected(context)) {
                                offlineView.setVisibility(View.GONE);
                                contentView.setVisibility(View.VISIBLE);

                                // This local shadows the field; ForYouFragment.this.context is
                                // still the activity.
                                Context context = ForYouFragment.this.context.getApplicationContext();
                                AppDataLoader loader = new AppDataLoader(context);
                                ForYouCollectionsCallback collectionsCallback = new ForYouCollectionsCallback(ForYouFragment.this, loader);
                                DynamicCollectionsTask task = new DynamicCollectionsTask(loader, collectionsCallback);
                                // Collections replace top apps and categories;
                                // ForYouCollectionsCallback adds them behind apps_from_devs.
                                task.executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
                            } else {
                                showOfflineState();
                                return;
                            }
                        }
                    } else {
                        if (context != null) {
                            if(AppUtils.isNetworkConnected(context)) {
                                offlineView.setVisibility(View.GONE);
                                contentView.setVisibility(View.VISIBLE);

                                Context context = ForYouFragment.this.context.getApplicationContext();
                                AppDataLoader loader = new AppDataLoader(context);
                                PopularAppsCallback forYouPopularCallback = new PopularAppsCallback(ForYouFragment.this);
                                // PopularAppsCallback adds top apps and then starts the category
                                // load.
                                loader.loadPopular(0, 6, null, forYouPopularCallback);
                            } else {
                                showOfflineState();
                                return;
                            }
                        }
                    }
                } else {
                    if (context != null) {
                        if(AppUtils.isNetworkConnected(context)) {
                            offlineView.setVisibility(View.GONE);
                            contentView.setVisibility(View.VISIBLE);

                            Context context = ForYouFragment.this.context.getApplicationContext();
                            AppDataLoader loader = new AppDataLoader(context);
                            PopularAppsCallback forYouPopularCallback = new PopularAppsCallback(ForYouFragment.this);
                            loader.loadPopular(0, 6, null, forYouPopularCallback);
                        } else {
                            showOfflineState();
                            return;
                        }
                    }
                }

                // The main spinner gives way to the section spinner, which the category or
                // collection callbacks hide once the last one reports. Offline, no section
                // callback follows, so the offline branches above return first.
                loadingView.setVisibility(View.GONE);
                sectionLoadingView.setVisibility(View.VISIBLE);
            }
        };

        // This task's callback drives the whole section chain, so nothing below apps_from_devs
        // loads until it reports.
        FeaturedAppsTask task = new FeaturedAppsTask(loader, 0, 6, null, onLoadCallback);
        task.executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
    }

    @Override
    public final DownloadService.DownloadListener getDownloadListener() {
        // The fragment is its own download listener and passes each event on to both adapters.
        return this;
    }

    @Override
    public final void onDownloadProgress(final ApplicationIdentity identity, final int downloadStatus, final float downloadProgress, final long downloadId) {
        CrashLogger.log();
        // Events after detach are ignored, since the adapters are null by then.
        if (context == null) return;

        if(bannerAdapter != null) {
            CrashLogger.log();
            bannerAdapter.onDownloadProgress(identity, downloadStatus, downloadProgress, downloadId);
        }

        if(forYouAdapter != null) {
            CrashLogger.log();
            forYouAdapter.onDownloadProgress(identity, downloadStatus, downloadProgress, downloadId);
        }
    }


    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Retry rechecks connectivity first. Offline, it leaves the offline state shown and
            // starts nothing.
            if(!AppUtils.isNetworkConnected(context)) {
                showOfflineState();
                return;
            }

            offlineView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);

            // Passing null forces a fresh banner request instead of restoring saved banners.
            loadBanners(null);
            loadForYouItems();
        }
    };

    /**
     * Hides both spinners, so no pending section spinner is left turning while offline.
     */
    protected final void showOfflineState() {
        offlineView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        sectionLoadingView.setVisibility(View.GONE);
    }

    /**
     * Holds the feed sections in items. cachedViews maps a list position to the carousel drawn
     * there so download events reach it.
     */
    public class ForYouAdapter extends VerticalAdapterView.NotifyingArrayAdapter implements DownloadService.DownloadListener {
        private ForYouFragment owner;
        private String logTag = ForYouAdapter.class.getSimpleName();
        ArrayList<ForYouItem> items = new ArrayList<>();
        HashMap<Integer, AppCarouselView> cachedViews = new HashMap<>();
        private BaseDownloadActivity activity;

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public void remove(Object o) {
            // The cast means only ForYouItem may be passed. List.remove drops the first element
            // equal to it.
            ForYouItem forYouItem = (ForYouItem) o;
            items.remove(forYouItem);
            notifyDataSetChanged();
        }

        public ForYouAdapter(BaseDownloadActivity activity) {
            super(activity);
            this.owner = ForYouFragment.this;
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When owner.getActivity() is null, the recycled view is returned as is, which may be null.
            if(owner.getActivity() == null) return convertView;

            // Only a missing view is built. A recycled convertView is returned as it is, without
            // binding it to items[position].
            if(convertView == null) {
                ForYouItem item = items.get(position);
                convertView = new AppCarouselView(activity, item.getHeading(), item.getApplications(), item.getMoreIntent());

                // Iterates over a copy of the keys so entries can be removed inside the loop. It
                // drops null entries and any carousel with the same heading, leaving one cached
                // view per heading.
                for (Integer i : new ArrayList<>(cachedViews.keySet())) {
                    AppCarouselView view = cachedViews.get(i);
                    if(view == null || (view.title != null && view.title.equals(item.getHeading()))) {
                        cachedViews.remove(i);
                    }
                }

                cachedViews.put(position, (AppCarouselView)convertView);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public final void addItem(int position, ForYouItem item) {
            // An index at or past the end appends. Example: with 1 item, addItem(2, x) stores x at
            // 1 and reports position 1.
            if(items.size() > position) {
                items.add(position, item);
            } else {
                items.add(item);
                position = items.size()-1;
            }

            // Reports the index actually used, which differs from the argument when the item was
            // appended.
            notifyItemInserted(position);
            CrashLogger.log();
        }

        @Override
        public final void onDownloadProgress(final ApplicationIdentity identity, final int downloadStatus,
                                             final float downloadProgress, final long downloadId) {
            // Each app whose item id and source match sends the event to its section's carousel.
            // An app listed in several sections updates each one, and repeats within a section
            // send repeated calls.
            for (int i = 0; i < items.size(); i++) {
                ArrayList<ApplicationDetails> apps = items.get(i).getApplications();

                for (int j = 0; j < apps.size(); j++) {
                    ApplicationDetails details = apps.get(j);
                    // Null until the section at position i has been drawn; such sections get no
                    // event.
                    AppCarouselView view = cachedViews.get(i);
                    if(details != null && details.getItemId() != null && details.getItemId().equals(identity.getItemId())
                            && details.getSource().equals(identity.getSource()) && view != null) {
                        CrashLogger.log();
                        view.downloadListener.onDownloadProgress(identity, downloadStatus, downloadProgress, downloadId);
                    }
                }
            }
        }

    }

    /**
     * Feeds the looping banner pager from apps. The base class wraps positions, and this class
     * only needs the real count.
     */
    public class BannerAdapter extends AutoScrollPager.LoopPagerAdapter implements DownloadService.DownloadListener {

        private ForYouFragment owner;

        private final String logTag = BannerAdapter.class.getSimpleName();
        private ArrayList<Integer> visiblePositions = new ArrayList<>();
        ArrayList<ApplicationDetails> apps = new ArrayList<>();
        private HomeActivity activity;
        private ButtonStateUpdater buttonStateUpdater;

        public BannerAdapter(HomeActivity activity) {
            super();
            this.owner = ForYouFragment.this;
            this.activity = activity;
            this.buttonStateUpdater = new ButtonStateUpdater(activity);
        }

        @Override
        public final int getRealCount() {
            return apps.size();
        }

        @Override
        public final View createView(int position, View convertView) {
            ApplicationDetails details = this.apps.get(position);
            // A recycled banner view is rebound to the new position and app rather than built
            // again.
            if(convertView == null) {
                convertView = new AppBannerView(activity, bannerPager, position, details);
            } else {
                ((AppBannerView)convertView).bind(position, details);
            }

            return convertView;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final void onDownloadProgress(final ApplicationIdentity identity, final int downloadStatus, final float downloadProgress,
                                       final long downloadId) {

            // Only the first banner matching item id and source is invalidated, once for each
            // observer; the loop stops there.
            for (int i = 0; i < apps.size(); i++) {

                if(apps.get(i).getItemId().equals(identity.getItemId()) && apps.get(i).getSource().equals(identity.getSource())) {

                    for (AutoScrollPager.PageObserver observer : observers) {
                        observer.onPageInvalidate(i);
                    }

                    break;
                }
            }
        }

    }
}
