/*
 * Routes three broadcasts into two independent branches: a boot runs both, and each named trigger
 * runs only its own. Found updates flow from UpdateScheduler's callback into a one-shot
 * DownloadService binding that queues one system download per update and then unbinds.
 */
package app.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;

import java.util.ArrayList;

/**
 * Receives UpdateScheduler's alarms (and the device start, which clears alarms): the system-update
 * trigger runs UpdateCheckTask, whose silent updates are downloaded and installed; the
 * application-update trigger runs AlarmSetupTask (notifications, next alarm). The fired alarm's
 * PendingIntent is cancelled first, as UpdateScheduler takes a living one for an alarm still pending.
 */
public class SystemUpdateTriggerReceiver extends BroadcastReceiver {

    public static final String ACTION_SYSTEM_UPDATE_TRIGGER = "SystemUpdateTriggerReceiver.ACTION_SYSTEM_UPDATE_TRIGGER";
    public static final String ACTION_APPLICATION_UPDATE_TRIGGER = "SystemUpdateTriggerReceiver.ACTION_APPLICATION_UPDATE_TRIGGER";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used because a receiver's own context may not bind services,
        // and the callback below may run after onReceive returns.
        final Context app = context.getApplicationContext();
        UpdateScheduler scheduler = UpdateScheduler.newInstance(app);
        // The two checks below are separate ifs rather than else-if, so a boot broadcast runs both
        // branches.
        boolean boot = Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
        if (boot || ACTION_SYSTEM_UPDATE_TRIGGER.equals(intent.getAction())) {
            cancel(UpdateScheduler.getSystemUpdatePendingIntent(app));
            // The callback captures app, not context, since it can fire after this receiver has
            // finished.
            scheduler.checkForUpdates(new UpdateScheduler.UpdateCallback() {
                @Override
                public void onUpdatesFound(ArrayList<ApplicationDetails> updates) {
                    installSilently(app, updates);
                }
            });
        }
        if (boot || ACTION_APPLICATION_UPDATE_TRIGGER.equals(intent.getAction())) {
            cancel(UpdateScheduler.getApplicationUpdatePendingIntent(app));
            scheduler.scheduleAlarmsIfNeeded();
        }
    }

    /**
     * Tolerates null so a branch still proceeds when there is no PendingIntent to cancel.
     */
    private static void cancel(PendingIntent fired) {
        if (fired != null) {
            fired.cancel();
        }
    }

    /** Hands the silent updates to the download service as system downloads, which it downloads and installs. */
    static void installSilently(final Context app, final ArrayList<ApplicationDetails> updates) {
        // A null or empty list returns before binding, so the service is never started for
        // nothing.
        if (updates == null || updates.isEmpty()) {
            return;
        }
        // BIND_AUTO_CREATE creates the service if it is not already running.
        app.bindService(new Intent(app, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast requires DownloadService's onBind to return its ServiceBinder.
                DownloadService service = ((DownloadService.ServiceBinder) binder).getService();
                for (ApplicationDetails details : updates) {
                    // Each update is wrapped in an ApplicationIdentity built from its details and
                    // passed an empty ContentValues.
                    service.startSystemDownload(new ApplicationIdentity(details), new ContentValues());
                }
                // Unbinding right after the loop makes this a one-shot connection, so no binding
                // outlives the queued downloads.
                app.unbindService(this);
            }

            // The connection keeps no state, so a disconnect needs no handling.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
