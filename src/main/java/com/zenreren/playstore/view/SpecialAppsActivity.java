/*
 * Hosts any app list fragment by its class name, taken from the intent. The intent's extras become
 * the fragment's arguments, with the list id added as categoryId. The activity also binds
 * DownloadService and exposes it through getDownloadService, but registers no listener with it.
 */
package com.zenreren.playstore.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenreren.playstore.R;
import com.zenreren.playstore.service.DownloadService;

import app.core.BaseDownloadActivity;

/**
 * A "more" list on its own screen: the list fragment named by the extra "extraFragment", under
 * the heading "extraHeading". The fragment gets the intent's extras as its arguments; the id of
 * the list ("itemId", or a collection's "extraId") becomes its categoryId.
 */
public class SpecialAppsActivity extends BaseDownloadActivity implements ServiceConnection {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_apps);
        setActionBarToolbar((Toolbar) findViewById(R.id.toolbar));
        final Intent intent = getIntent();
        getToolbarActionBar().setHomeAsUpEnabled(true);
        // Without a heading the toolbar keeps its default title.
        if (intent.getStringExtra("extraHeading") != null) {
            getToolbarActionBar().setTitle(intent.getStringExtra("extraHeading"));
        }
        // After recreation the fragment manager restores the list, so a new fragment is built only
        // on first creation.
        if (savedInstanceState == null) {
            // The copy keeps the added categoryId out of the intent's own extras.
            final Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            // "requireItemId" defaults to true. For example, with it false and extraId "x",
            // categoryId becomes "x". If both ids are null, no categoryId is set and the fragment
            // keeps its default.
            String id = intent.getBooleanExtra("requireItemId", true) ? intent.getStringExtra("itemId") : null;
            if (id == null) {
                id = intent.getStringExtra("extraId");
            }
            if (id != null) {
                args.putString("categoryId", id);
            }
            // The fragment class is loaded by the name in "extraFragment", with args as its
            // arguments.
            final Fragment list = Fragment.instantiate(this, intent.getStringExtra("extraFragment"), args);
            getSupportFragmentManager().beginTransaction().replace(R.id.apps_content, list).commit();
        }
        bindService(new Intent(getApplicationContext(), DownloadService.class), this, Context.BIND_AUTO_CREATE);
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
        // The service is only stored, for getDownloadService callers.
        downloadService = ((DownloadService.ServiceBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        downloadService = null;
    }

    @Override
    public void onDestroy() {
        // Releases the binding made in onCreate.
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public DownloadService getDownloadService() {
        return downloadService;
    }
}
