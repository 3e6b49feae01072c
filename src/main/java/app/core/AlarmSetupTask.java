/*
 * Runs on the worker thread that UpdateScheduler.scheduleAlarmsIfNeeded starts, with owner
 * supplying the shared Context. It refreshes the installed-package cache and asks the content
 * provider which apps have updates. It then posts notifications for the apps that are not silent:
 * one summary notification if there are more than the limit, or one notification per app
 * otherwise. Last, it sets a one-shot RTC_WAKEUP alarm for applicationUpdateIntent with request
 * code 200, the same code that UpdateScheduler.getApplicationUpdatePendingIntent probes. While
 * that alarm is pending, scheduleAlarmsIfNeeded starts no new task.
 */
package app.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zenreren.playstore.R;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.view.AppDetailsActivity;

import java.util.ArrayList;
import java.util.Calendar;

final class AlarmSetupTask implements Runnable {

  private UpdateScheduler owner;

  AlarmSetupTask(UpdateScheduler scheduler) {
    this.owner = scheduler;
  }

  @Override public final void run() {
    CrashLogger.sync();

    StoreEventTracker.getInstance(owner.context.getApplicationContext());

    StoreEventTracker.logGoogleIdentifier();

    InstalledPackageCache.refreshInstalledPackages(owner.context);

    ArrayList<ApplicationDetails> notifications = new ArrayList<>();

    Bundle result = owner.context.getContentResolver()
        .call(ProviderContract.ProviderUris.itemIdUri, "getAppsToBeUpdated", null, null);
    // A null Bundle or a missing "applications" entry leaves the list empty, so no notification is
    // posted and only the alarm is set.
    if (result != null) {
      ArrayList<ApplicationDetails> applications = (ArrayList<ApplicationDetails>) result.getSerializable(
          "applications");
      if (applications != null) {
        notifications.addAll(applications);
      }
    }

    final int size = notifications.size();
    final String logTag = UpdateScheduler.LOG_TAG;

    ArrayList<ApplicationDetails> notificationsToDisplay = new ArrayList<>();

    for (int i = 0; i < size; i++) {
      final ApplicationDetails app = notifications.get(i);
      // Silent updates are left out here; UpdateCheckTask handles them separately.
      if (!app.isSilent()) {
        notificationsToDisplay.add(app);
      }
    }

    // Used only when the provider returns no Bundle. Bundle.getInt returns 0 for a missing key, so
    // a Bundle without "updateNotificationLimit" gives a limit of 0, and any non-empty list then
    // takes the summary branch.
    int updateNotificationLimit = 3;
    result = owner.context.getContentResolver()
        .call(ProviderContract.ProviderUris.configurationUri, "getUpdateNotificationLimit", null,
            null);
    if (result != null) {
      updateNotificationLimit = result.getInt("updateNotificationLimit");
    }

    if (notificationsToDisplay.size() > updateNotificationLimit) {
      String description = "";
      // Each pass replaces description rather than appending to it. The text shown is the last
      // app's name followed by the remaining-updates string formatted with size − 1; for example,
      // 5 apps gives the fifth app's name and 4.
      for (int i = 0; i < notificationsToDisplay.size(); i++) {
        final String itemName = notificationsToDisplay.get(i)
            .getItemName();
        description = itemName + " " + String.format(owner.context.getResources()
            .getString(R.string.notification_remaining_updates_title),
            notificationsToDisplay.size() - 1);
      }

      Intent appListIntent = new Intent(owner.context, AppListActivity.class);
      appListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

      Notification notification =
          new NotificationCompat.Builder(owner.context).setSmallIcon(R.drawable.ic_stat_notification)
              .setColor(0xffb93737)
              .setContentTitle(owner.context.getString(R.string.title_updates))
              .setContentText(description)
              .setContentIntent(PendingIntent.getActivity(owner.context, 100, appListIntent,
                  PendingIntent.FLAG_UPDATE_CURRENT))
              .setAutoCancel(true)
              .build();
      // Notification id 100 and request code 100 are fixed, so a later summary replaces the
      // earlier one instead of stacking.
      NotificationManagerCompat.from(owner.context)
          .notify(100, notification);
    } else {
      // Ids and request codes are 100 + i, so the first per-app notification shares id 100 with
      // the summary and replaces it. The intents differ only in their extras, so separate request
      // codes keep FLAG_UPDATE_CURRENT from overwriting one app's extras with another's.
      for (int i = 0; i < notificationsToDisplay.size(); i++) {
        final ApplicationDetails application = notificationsToDisplay.get(i);
        Intent applicationDetailsIntent = new Intent(owner.context, AppDetailsActivity.class);
        applicationDetailsIntent.putExtra("com.zenreren.playstore.ITEM_ID",
            application.getItemId());
        applicationDetailsIntent.putExtra("com.zenreren.playstore.APP_SOURCE",
            application.getSource());
        applicationDetailsIntent.putExtra("com.zenreren.playstore.CATEGORY_ID",
            application.getCategoryId());
        applicationDetailsIntent.putExtra("com.zenreren.playstore.PACKAGE_NAME",
            application.getPackageName());
        applicationDetailsIntent.putExtra("source", "update");
        applicationDetailsIntent.putExtra("source_type", "notification");
        applicationDetailsIntent.putExtra("sub_source_type", "not_defined");
        applicationDetailsIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        Notification notification =
            new NotificationCompat.Builder(owner.context).setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(0xffb93737)
                .setContentTitle(owner.context.getString(R.string.title_updates))
                .setContentText(application.getItemName())
                .setContentIntent(PendingIntent.getActivity(owner.context, 100 + i,
                    applicationDetailsIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(owner.context)
            .notify(100 + i, notification);
      }
    }

    // Set alarm time

    Calendar alarmTime = Calendar.getInstance();

    // One day (86,400,000 ms) is the default when the provider returns nothing. The cast to int
    // below keeps this value intact because it is below Integer.MAX_VALUE.
    long interval = AlarmManager.INTERVAL_DAY;

    result = owner.context.getContentResolver()
        .call(ProviderContract.ProviderUris.configurationUri, "getApplicationUpdatesInterval",
            null, null);
    if (result != null) {
      interval = result.getInt("interval");
    }

    alarmTime.add(Calendar.MILLISECOND, (int) interval);
    CrashLogger.sync();

    AlarmManager alarmManager = (AlarmManager) owner.context.getSystemService(Context.ALARM_SERVICE);
    // The alarm is not repeating, so it must be set again on each run. Request code 200 and
    // FLAG_UPDATE_CURRENT make a repeat call replace the pending alarm rather than add a second
    // one.
    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
        PendingIntent.getBroadcast(owner.context.getApplicationContext(), 200,
            UpdateScheduler.applicationUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
  }
}
