/*
 * Handles its own trigger action and device start the same way, because it never reads the
 * intent's action. Each receipt ends in a new check through
 * HasHadScheduler.from(context).startCheck().
 */
package app.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives HasHadScheduler's alarm (and the device start, which clears alarms) and runs the
 * has-had check again. The fired alarm's PendingIntent is cancelled first, as HasHadScheduler
 * takes a living one for an alarm still pending.
 */
public class HasHadReceiver extends BroadcastReceiver {

    public static final String ACTION_HAS_HAD_TRIGGER = "HasHadReceiver.ACTION_HAS_HAD_TRIGGER";

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent fired = HasHadScheduler.getTriggerIntent(context);
        if (fired != null) {
            // Cancelled before startCheck runs, so the check sees no live PendingIntent left over
            // from the alarm that just fired.
            fired.cancel();
        }
        HasHadScheduler.from(context).startCheck();
    }
}
