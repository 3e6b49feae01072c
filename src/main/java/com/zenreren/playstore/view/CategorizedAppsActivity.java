/*
 * Shows one category's apps in HomeTabsFragment. The category list is loaded in the background
 * only to find the category's name for the toolbar title. The activity also binds DownloadService
 * and registers the tabs' download listener with it, then unregisters it and unbinds in onDestroy.
 */
package com.zenreren.playstore.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenreren.playstore.R;
import com.zenreren.playstore.provider.model.Category;
import com.zenreren.playstore.service.DownloadService;

import java.util.ArrayList;

import app.core.BaseDownloadActivity;
import app.core.CategoryRepository;
import app.core.HomeTabsFragment;

/**
 * A category's apps: the home tabs of the category named by the extra
 * "com.zenreren.playstore.CATEGORY_ID", under the category's name.
 */
public class CategorizedAppsActivity extends BaseDownloadActivity
        implements ServiceConnection, CategoryRepository.OnCategoriesLoadedListener {

    private String categoryId;
    private HomeTabsFragment tabs;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_apps);
        setActionBarToolbar((Toolbar) findViewById(R.id.toolbar));
        getToolbarActionBar().setHomeAsUpEnabled(true);
        categoryId = getIntent().getStringExtra("com.zenreren.playstore.CATEGORY_ID");
        // After recreation the fragment manager restores the tabs, so the existing fragment is
        // looked up instead of adding a second one.
        if (savedInstanceState == null) {
            tabs = HomeTabsFragment.newInstance(categoryId, null);
            getSupportFragmentManager().beginTransaction().replace(R.id.apps_content, tabs).commit();
        } else {
            tabs = (HomeTabsFragment) getSupportFragmentManager().findFragmentById(R.id.apps_content);
        }
        // Runs on the thread pool, so the load does not wait behind other AsyncTasks on the serial
        // default executor.
        new CategoryRepository.LoadCategoriesTask(new CategoryRepository(this), this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        bindService(new Intent(getApplicationContext(), DownloadService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCategoriesLoaded(final ArrayList<Category> categories) {
        // The load can finish after the activity has started finishing; the title is left alone
        // then.
        if (categories == null || isFinishing()) {
            return;
        }
        for (Category category : categories) {
            // The loop does not stop at the first match, so if several categories share the id,
            // the last one sets the title.
            if (category.getCategoryId().equals(categoryId)) {
                getToolbarActionBar().setTitle(category.getCategoryName());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        // downloadService is the field inherited from BaseDownloadActivity.
        downloadService = ((DownloadService.ServiceBinder) binder).getService();
        // Lets the tabs hear download events; tabs is set in onCreate before this callback can
        // arrive.
        downloadService.downloadListeners.add(tabs.downloadListener);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        downloadService = null;
    }

    @Override
    public void onDestroy() {
        // The listener is removed only if the service connected. The binding from onCreate is
        // released either way.
        if (downloadService != null) {
            downloadService.downloadListeners.remove(tabs.downloadListener);
        }
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public DownloadService getDownloadService() {
        return downloadService;
    }
}
