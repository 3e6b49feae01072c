/*
 * Puts a WelcomeFragment in the content view and starts a TopChartsTask on the AppDataLoader pool,
 * which hands its results to the fragment's callback.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the welcome wizard (WelcomeFragment) and loads the top apps it offers into it. Opened
 * with the com.zenreren.playstore.OPEN_WELCOME_WIZARD action, or directly.
 */
public final class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeFragment fragment;
        // A recreated activity already has its fragment restored by the fragment manager, so the
        // fragment is looked up instead of being added a second time.
        if (savedInstanceState == null) {
            fragment = new WelcomeFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = (WelcomeFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
        // Runs on every onCreate, rotations included, so the top apps are loaded again each time
        // the activity is created.
        new TopChartsTask(new AppDataLoader(this), fragment.callback).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor, new Void[0]);
    }
}
