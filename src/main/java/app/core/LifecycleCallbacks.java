/*
 * Keeps the owner's activityRef pointing at the most recently created, started or resumed
 * activity. The reference is weak, so the tracked activity can still be garbage collected after it
 * is destroyed.
 */
package app.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

final class LifecycleCallbacks extends ActivityMonitor.Callback {

    private CurrentActivityHolder owner;

    LifecycleCallbacks(CurrentActivityHolder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        owner.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        owner.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void onActivityCreated(Activity activity) {
        owner.activityRef = new WeakReference<>(activity);
    }
}
