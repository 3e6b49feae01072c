/*
 * Adapts the platform's activity lifecycle callbacks to a narrower Callback that only hears about
 * creation, start and resume. register wraps a Callback in a full ActivityLifecycleCallbacks that
 * forwards those three events and ignores pause, stop, save-state and destroy, then registers it
 * with the application given to the constructor.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Tells its callbacks about the application's activities as they are created, started and resumed. */
public final class ActivityMonitor {
    /** Override the events of interest. */
    public abstract static class Callback {
        public void onActivityCreated(Activity activity) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }
    }

    private final Application application;

    public ActivityMonitor(Application application) {
        this.application = application;
    }

    /** Registers the callback with the application; returns the registration. */
    public Application.ActivityLifecycleCallbacks register(final Callback callback) {
        // Each call builds a new wrapper, so registering the same Callback twice makes it hear
        // every event twice.
        Application.ActivityLifecycleCallbacks registration = new Application.ActivityLifecycleCallbacks() {
            // The saved-state Bundle is dropped, so a Callback can't tell a fresh creation from a
            // re-creation.
            @Override public void onActivityCreated(Activity a, Bundle state) { callback.onActivityCreated(a); }
            @Override public void onActivityStarted(Activity a) { callback.onActivityStarted(a); }
            @Override public void onActivityResumed(Activity a) { callback.onActivityResumed(a); }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        };
        application.registerActivityLifecycleCallbacks(registration);
        // The returned wrapper is what the application holds, so it, not the Callback, is the
        // handle to pass to unregisterActivityLifecycleCallbacks.
        return registration;
    }
}
