/*
 * Background check for silent system-app updates. It returns early, without calling the callback,
 * if the system-update alarm (request code 199) is already pending or storage is low. Otherwise it
 * refreshes the installed-package cache, collects the silent system updates from the content
 * provider and, if the network is up, sets the next check alarm. Finally, if the cache directories
 * initialise, it posts the list to the callback on the main thread through NotifyRunnable.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.network.Network;

import java.util.ArrayList;
import java.util.Calendar;

final class UpdateCheckTask implements Runnable {

  private UpdateScheduler scheduler;
  private Handler handler;
  final UpdateScheduler.UpdateCallback callback;

  UpdateCheckTask(UpdateScheduler scheduler, Handler handler,
      UpdateScheduler.UpdateCallback callback) {
    this.scheduler = scheduler;
    this.handler = handler;
    this.callback = callback;
  }

  @Override public final void run() {
    // Check Alarm for system update and return if already set.
    boolean alarmSet = UpdateScheduler.getSystemUpdatePendingIntent(scheduler.context) != null;
    if (alarmSet) {
      return;
    }

    // Returns without posting, so the callback is never invoked for this check.
    boolean isLowStorage = AppUtils.isDataStorageLow() || AppUtils.isExternalStorageLow();

    if (isLowStorage) {
      return;
    }

    CrashLogger.sync();

    // load installed packages
    InstalledPackageCache.refreshInstalledPackages(scheduler.context);

    ArrayList<ApplicationDetails> silentUpdates = new ArrayList<>();

    // Check for system updates.
    Bundle result = scheduler.context.getContentResolver()
        .call(ProviderContract.ProviderUris.itemIdUri, "getSystemAppsToBeUpdated", null, null);
    if (result != null) {
      @SuppressWarnings("unchecked") ArrayList<ApplicationDetails> applications =
          (ArrayList<ApplicationDetails>) result.getSerializable("applications");
      if (applications != null) {
        for (ApplicationDetails app : applications) {
          // Only silent updates are kept, the opposite of the filter in AlarmSetupTask.
          if (app.isSilent()) {
            silentUpdates.add(app);
          }
        }
      }
    }

    // Without a network no alarm is set, so the early return above does not stop the next
    // checkForUpdates call.
    if (Network.isNetworkAvailable(scheduler.context)) {
      Calendar alarmTime = Calendar.getInstance();

      // 4 × 60 × 60 × 1000 = 14,400,000 ms. The provider's "interval" replaces it, and a Bundle
      // without that key gives 0, which schedules the alarm for now.
      long interval = 4 * 60 * 60 * 1000; // 4 hours
      result = scheduler.context.getContentResolver()
          .call(ProviderContract.ProviderUris.configurationUri, "getSystemUpdatesInterval", null,
              null);
      if (result != null) {
        interval = result.getInt("interval");
      }

      alarmTime.add(Calendar.MILLISECOND, (int) interval);
      CrashLogger.sync();

      // Before KitKat, set fires at the exact time. From KitKat on, set may be batched and
      // delayed, so setExact is used to keep the timing.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        AlarmManager alarmManager =
            (AlarmManager) scheduler.context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
            PendingIntent.getBroadcast(scheduler.context.getApplicationContext(), 199,
                UpdateScheduler.systemUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      } else {
        AlarmManager alarmManager =
            (AlarmManager) scheduler.context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
            PendingIntent.getBroadcast(scheduler.context.getApplicationContext(), 199,
                UpdateScheduler.systemUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      }
    }

    // If initCacheDirs returns false, the callback is not called, even when updates were found.
    if (CacheDirectories.initCacheDirs(scheduler.context)) {
      handler.post(new NotifyRunnable(this, silentUpdates));
    }
  }
}
