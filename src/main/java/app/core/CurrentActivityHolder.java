/*
 * Registers lifecycle callbacks on construction and holds the current activity weakly.
 * getCurrentActivity returns null before any activity is recorded or once it has been collected.
 */
package app.core;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/** Knows the application's current activity, kept up to date by LifecycleCallbacks. */
public final class CurrentActivityHolder {
    WeakReference<Activity> activityRef;

    public CurrentActivityHolder(Application application) {
        new ActivityMonitor(application).register(new LifecycleCallbacks(this));
    }

    public Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }
}
