/*
 * Pages an app list into a RecyclerView. onCreate reads the arguments into the public fields, and
 * onViewCreated builds the adapter and copies those fields into it. It then adds a scroll listener
 * and calls showLoading, which clears the list and asks for page 0. Scrolling to the last row
 * calls loadNextPage, which adds a null placeholder row and asks for the next page. onAppsLoaded
 * removes the placeholder, appends the rows, and stops paging after a short page. The loading flag
 * keeps only one request in flight at a time.
 */
package com.zenreren.playstore.view.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenreren.playstore.R;
import com.zenreren.playstore.provider.model.ApplicationDetails;

import java.util.ArrayList;

import app.core.AppDataLoader;
import app.core.AppListAdapter;
import app.core.BaseDownloadActivity;

/**
 * Base of the app list screens: a list of app rows that loads its pages through loadPage(start)
 * as it is scrolled, 10 rows a page. Subclasses start the task of their list; its result comes
 * back to onAppsLoaded.
 */
public abstract class ApplicationListFragment extends Fragment implements AppDataLoader.AppListCallback {

    /** Rows in one page the tasks return. */
    protected static final int PAGE_SIZE = 10;

    /**
     * These fields are copied into the adapter once, in onViewCreated; later changes do not reach
     * the adapter.
     */
    public String source;
    public String sourceType;
    public String subSourceType;
    /** The page the query came from (the first argument of setQuery). */
    public String pageSource;
    public String query;
    public String categoryId;

    protected AppDataLoader loader;
    protected TextView emptyView;
    protected RecyclerView recyclerView;
    protected AppListAdapter appAdapter;
    private View loadingView;
    private boolean loading;
    private boolean lastPageLoaded;

    /** Loads the page whose first row is at index; the result goes to onAppsLoaded. */
    protected abstract void loadPage(int index);

    public void setQuery(final String pageSource, final String query) {
        this.pageSource = pageSource;
        this.query = query;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // Only keys that are present override a field; an absent key keeps the value set
            // before onCreate. The argument keys "source_type" and "sub_source_type" differ from
            // the field names.
            categoryId = args.getString("categoryId", categoryId);
            source = args.getString("source", source);
            sourceType = args.getString("source_type", sourceType);
            subSourceType = args.getString("sub_source_type", subSourceType);
        }
        // The loader is built from the application context, not from the activity.
        loader = new AppDataLoader(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        loadingView = view.findViewById(R.id.listLoading);
        recyclerView = (RecyclerView) view.findViewById(R.id.appList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The host must be a BaseDownloadActivity, or this cast throws.
        appAdapter = createAdapter((BaseDownloadActivity) getActivity(), recyclerView);
        appAdapter.source = source;
        appAdapter.sourceType = sourceType;
        appAdapter.subSourceType = subSourceType;
        appAdapter.pageSource = pageSource;
        // Without a query the adapter keeps its own searchQuery.
        if (query != null) {
            appAdapter.searchQuery = query;
        }
        recyclerView.setAdapter(appAdapter);
        // The next page is asked for when the last row comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView list, final int dx, final int dy) {
                // For example, with 10 rows the last position is 9, and 9 >= 10 - 1 asks for the
                // next page. The flags block a second request while one is loading and any request
                // after the last page.
                if (!loading && !lastPageLoaded
                        && layoutManager.findLastVisibleItemPosition() >= appAdapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });
        // The first page is requested every time the view is created.
        showLoading();
    }

    /** The adapter of the rows; a list with its own rows makes its own. */
    protected AppListAdapter createAdapter(final BaseDownloadActivity activity, final RecyclerView list) {
        return new AppListAdapter(activity, list);
    }

    public AppListAdapter getAppAdapter() {
        return appAdapter;
    }

    /** Empties the list and shows the loading view while the first page loads again. */
    public void showLoading() {
        // Before the view exists there is no adapter and nothing to reload.
        if (appAdapter == null) {
            return;
        }
        appAdapter.getItems().clear();
        appAdapter.notifyDataSetChanged();
        // Cleared so that paging works again after a reload.
        lastPageLoaded = false;
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loading = true;
        loadPage(0);
    }

    private void loadNextPage() {
        loading = true;
        // A null row shows as the progress row until the page arrives.
        appAdapter.getItems().add(null);
        appAdapter.notifyItemInserted(appAdapter.getItems().size() - 1);
        // After the placeholder is added, size - 1 equals the number of real rows. For example, 10
        // rows plus the null give size 11, so the next page starts at row 10.
        loadPage(appAdapter.getItems().size() - 1);
    }

    @Override
    public void onAppsLoaded(final ArrayList<ApplicationDetails> applications, final int start) {
        // A result can arrive after the fragment has left its activity; it is dropped then.
        if (appAdapter == null || !isAdded()) {
            return;
        }
        loading = false;
        // This removes the placeholder; after showLoading there is none, and this does nothing.
        appAdapter.getItems().remove(null);
        // A short page is the last one.
        lastPageLoaded = applications == null || applications.size() < PAGE_SIZE;
        if (applications != null) {
            appAdapter.addItems(applications);
        } else {
            // Even with no rows, the list is redrawn so the removed placeholder disappears.
            appAdapter.notifyDataSetChanged();
        }
        loadingView.setVisibility(View.GONE);
        // The empty view shows only when the list has no rows at all.
        emptyView.setVisibility(appAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
