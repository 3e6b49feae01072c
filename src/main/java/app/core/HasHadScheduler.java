/*
 * Schedules one wake-up broadcast for HasHadReceiver when the provider reports has-had
 * applications and no such broadcast is already pending. startCheck runs the whole check on a new
 * thread and returns that thread, so a caller can join it. getTriggerIntent looks up the pending
 * broadcast without creating one, and that lookup is what stops a second alarm while one is
 * outstanding.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;

import app.core.StoreContract.ProviderUris;

public class HasHadScheduler {

    private static final String TAG = HasHadScheduler.class.getSimpleName();
    /**
     * Both scheduling and lookup use this intent. PendingIntent matching needs the same action,
     * request code 208 and application context, so the two sites must stay in step.
     */
    private static Intent triggerIntent = new Intent(HasHadReceiver.ACTION_HAS_HAD_TRIGGER);

    Context context;

    private HasHadScheduler(Context context) {
        this.context = context;
    }

    public static HasHadScheduler from(Context context) {
        return new HasHadScheduler(context);
    }

    public final synchronized Thread startCheck() {
        Thread checkThread = new Thread(new Runnable() {
            public void run() {
                // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a non-null
                // result means an alarm is already set.
                boolean isAlreadyScheduled = getTriggerIntent(context) != null;

                if(!isAlreadyScheduled) {
                    CrashLogger.sync();

                    Bundle hasHadResult = context.getContentResolver().call(ProviderUris.itemIdUri, "getHasHadApplications", null, null);
                    if(hasHadResult != null) {
                        if(hasHadResult.getBoolean("status")) {
                            Calendar triggerWhen = Calendar.getInstance();
                            Bundle returned = context.getContentResolver().call(ProviderUris.configurationUri, "getHasHadInterval", null, null);
                            // Falls back to 1000*60*60*24 = 86,400,000 ms, one day, when the
                            // configuration provider returns no Bundle.
                            int interval = returned != null ? returned.getInt("interval") : 1000 * 60 * 60 * 24;
                            triggerWhen.add(Calendar.MILLISECOND, interval);

                            CrashLogger.sync();

                            long triggerAt = triggerWhen.getTimeInMillis();

                            AlarmManager triggerScheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            // Before KitKat, set fires at the requested time. From KitKat on, set
                            // may be deferred, so setExact keeps the requested time there.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                triggerScheduler.set(AlarmManager.RTC_WAKEUP, triggerAt, PendingIntent.getBroadcast(context.getApplicationContext(), 208, triggerIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                            } else {
                                triggerScheduler.setExact(AlarmManager.RTC_WAKEUP, triggerAt, PendingIntent.getBroadcast(context.getApplicationContext(), 208, triggerIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                            }
                        }

                    }
                }
            }
        });

        checkThread.start();

        return checkThread;
    }

    public static PendingIntent getTriggerIntent(Context context) {
        return PendingIntent.getBroadcast(context.getApplicationContext(), 208, triggerIntent, PendingIntent.FLAG_NO_CREATE);
    }

}
