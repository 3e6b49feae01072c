/*
 * Runs the home screen. onCreate sets up the toolbar and search box, adds or restores the home
 * tabs, and binds DownloadService. When the service connects, the tabs' download listener is
 * registered with it, and onDestroy removes that listener before unbinding. A search action from
 * the keyboard swaps the home content for search results on the back stack.
 */
package com.zenreren.playstore.view.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.core.BaseDownloadActivity;
import app.core.HomeTabsFragment;

import com.zenreren.playstore.R;
import com.zenreren.playstore.service.DownloadService;

/**
 * The store's home screen: a toolbar with the search box, over the home content (the home
 * category's tabs, or the results of a search).
 */
public class HomeActivity extends BaseDownloadActivity implements ServiceConnection {

    /** The home category. */
    static final String HOME_CATEGORY = "50000";

    /** The search box; the search results show and clear their query in it. */
    public EditText searchEditText;

    /**
     * Created or found by tag in onCreate; its download listener is the one added to the service.
     * It is null if the tag lookup after a restore finds nothing, which is why both service
     * callbacks and onDestroy check it.
     */
    private HomeTabsFragment homeTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setActionBarToolbar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(view.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // On a fresh start the tabs are added under the HOME_CATEGORY tag. After a restore the
        // fragment manager has already recreated them, so they are looked up by that tag instead
        // of being added a second time.
        if (savedInstanceState == null) {
            homeTabs = HomeTabsFragment.newInstance(HOME_CATEGORY, null);
            getSupportFragmentManager().beginTransaction().replace(R.id.home_content, homeTabs, HOME_CATEGORY).commit();
        } else {
            homeTabs = (HomeTabsFragment) getSupportFragmentManager().findFragmentByTag(HOME_CATEGORY);
        }
        // This activity only assigns downloadService in onServiceConnected, which runs some time
        // after this call returns.
        bindService(new Intent(getApplicationContext(), DownloadService.class), this, Context.BIND_AUTO_CREATE);
    }

    /** Shows the results of the query over the home tabs; back returns to the tabs. */
    void search(String query) {
        // The listener trims the text first, so a blank query also returns here and leaves the
        // current content as it is.
        if (query.length() == 0) {
            return;
        }
        FragmentManager fragments = getSupportFragmentManager();
        // Any earlier search, and everything above it, is popped before the new one is added.
        // Repeated searches therefore keep a single search entry, and one back press still reaches
        // the tabs.
        fragments.popBackStackImmediate(SearchFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragments.beginTransaction()
                .replace(R.id.home_content, SearchFragment.newSearchInstance("home", query))
                .addToBackStack(SearchFragment.TAG)
                .commit();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        downloadService = ((DownloadService.ServiceBinder) binder).getService();
        if (homeTabs != null) {
            downloadService.downloadListeners.add(homeTabs.downloadListener);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        downloadService = null;
    }

    @Override
    public void onDestroy() {
        if (downloadService != null && homeTabs != null) {
            downloadService.downloadListeners.remove(homeTabs.downloadListener);
        }
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public DownloadService getDownloadService() {
        return downloadService;
    }
}
