package com.zenreren.playstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenreren.playstore.view.home.HomeActivity;

/**
 * The launcher screen: shows the store's name for a moment, then opens the home screen.
 */
public class SplashScreen extends Activity {

    /** How long the splash stays, in milliseconds. */
    static final int SPLASH_DELAY = 2000;

    private final Handler handler = new Handler();

    private final Runnable openHome = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashScreen.this, HomeActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openHome, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openHome);
        super.onDestroy();
    }
}
