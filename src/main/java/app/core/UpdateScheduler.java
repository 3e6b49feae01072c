/*
 * Starts the two background jobs, the silent system-update check (UpdateCheckTask) and the
 * app-update notifier (AlarmSetupTask), each on a new thread. It also owns the two broadcast
 * intents their alarms fire. The static getters probe with FLAG_NO_CREATE and the same request
 * codes the tasks use, 199 and 200. They return null when no alarm PendingIntent exists, which is
 * how each task decides whether it is already scheduled.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zenreren.playstore.provider.model.ApplicationDetails;

import java.util.ArrayList;

public class UpdateScheduler {

  static final String LOG_TAG = UpdateScheduler.class.getSimpleName();

  /**
   * These shared static intents define the PendingIntent identity for the alarms. Changing their
   * action would stop the FLAG_NO_CREATE probes from finding alarms that are already set.
   */
  static Intent systemUpdateIntent =
      new Intent(SystemUpdateTriggerReceiver.ACTION_SYSTEM_UPDATE_TRIGGER);
  static Intent applicationUpdateIntent =
      new Intent(SystemUpdateTriggerReceiver.ACTION_APPLICATION_UPDATE_TRIGGER);

  Context context;

  private UpdateScheduler(Context context) {
    this.context = context;
  }

  public static UpdateScheduler newInstance(Context context) {
    return new UpdateScheduler(context);
  }

  public interface UpdateCallback {

    void onUpdatesFound(ArrayList<ApplicationDetails> updates);
  }

  /**
   * Every call starts a new thread, even if one is still running. The Handler is bound to the main
   * looper so results reach the callback on the main thread.
   */
  public final synchronized Thread checkForUpdates(final UpdateCallback callback) {
    final Handler handler = new Handler(Looper.getMainLooper());
    final Thread t = new Thread(new UpdateCheckTask(this, handler, callback));
    t.start();
    return t;
  }

  public final synchronized Thread scheduleAlarmsIfNeeded() {
    boolean alarmSet = getApplicationUpdatePendingIntent(context) != null;
    // The string test is always true, so only the pending check for alarm 200 decides whether a
    // task starts.
    if (!alarmSet && !"normal".contains("headless")) {
      Thread t = new Thread(new AlarmSetupTask(this));
      t.start();
      return t;
    }
    // Returns an unstarted Thread so callers always get a non-null value. Joining it returns at
    // once.
    return new Thread();
  }

  /**
   * Returns null when no PendingIntent with request code 199 exists, and creates nothing.
   */
  public static PendingIntent getSystemUpdatePendingIntent(Context context) {
    return PendingIntent.getBroadcast(context.getApplicationContext(), 199, systemUpdateIntent,
        PendingIntent.FLAG_NO_CREATE);
  }

  public static PendingIntent getApplicationUpdatePendingIntent(Context context) {
    return PendingIntent.getBroadcast(context.getApplicationContext(), 200, applicationUpdateIntent,
        PendingIntent.FLAG_NO_CREATE);
  }
}
