package com.zenreren.playstore.view.home;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import app.core.BaseActivity;

import com.zenreren.playstore.R;

/**
 * The store's home screen: a toolbar with the search box, over the home content.
 */
public class HomeActivity extends BaseActivity {

    /** The search box; the search results show and clear their query in it. */
    public EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setActionBarToolbar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
    }
}
