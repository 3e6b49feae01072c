/*
 * Starts the registration service when no deviceToken preference is stored. It then reads the
 * splash delay from the provider on a background thread and posts openHome on a main-thread
 * handler after that delay. onDestroy takes back a pending openHome, so home is only opened while
 * the splash still exists.
 */
package com.zenreren.playstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.zenreren.playstore.view.home.HomeActivity;

import app.core.RegistrationService;
import app.core.StoreContract.ProviderUris;

/**
 * The launcher screen: shows the store's name for the delay the store's configuration gives
 * (asked of the provider off the main thread), then opens the home screen. Until a push token is
 * kept, it registers the device for push messages.
 */
public class SplashScreen extends Activity {

    /** How long the splash stays when the provider gives no delay, in milliseconds. */
    static final int SPLASH_DELAY = 2000;

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper and openHome runs there even when posted from the worker thread.
     */
    private final Handler handler = new Handler();

    private final Runnable openHome = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashScreen.this, HomeActivity.class));
            // finish takes the splash off the back stack, so Back from the home screen does not
            // return to it.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("deviceToken", null) == null) {
            startService(new Intent(this, RegistrationService.class));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle delay = getContentResolver().call(ProviderUris.configurationUri, "getSplashScreenDelay", null, null);
                // The delay comes from the Bundle's "count" value; a null Bundle gives the 2000 ms
                // default. A Bundle without that key gives getInt's 0, which opens home at once.
                handler.postDelayed(openHome, delay != null ? delay.getInt("count") : SPLASH_DELAY);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends drops a pending openHome, so home is not opened for a
        // splash the user already closed.
        handler.removeCallbacks(openHome);
        super.onDestroy();
    }
}
