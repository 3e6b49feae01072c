/*
 * Handles three kinds of start intent for one push message, told apart by action: no action shows
 * the message, while ACTION_CLICKED and ACTION_DISMISSED record what the user did. Every path
 * reads the message id from the "notificationId" extra, updates that message's row in the
 * "notification" table and passes the upload to NotificationUploader. The notification's pending
 * intents start this service again with the two actions, so a shown message comes back here with
 * the same id.
 */
package app.core;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import org.json.JSONObject;

/**
 * Shows a push message that NotificationMessageHandler forwards ("notificationId", "data": a JSON
 * object with "title" and "message") as a notification under the message's local id, and
 * acknowledges it to the push server. A tap on the notification or its dismissal comes back
 * here and is reported to the push server as the user's action.
 */
public class MessageService extends Service {

    public static final String ACTION_CLICKED = "app.core.push.CLICKED";
    public static final String ACTION_DISMISSED = "app.core.push.DISMISSED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the id, does nothing except stop the service.
        String id = intent == null ? null : intent.getStringExtra("notificationId");
        if (id != null) {
            NotificationUploader uploader = new NotificationUploader(this);
            if (ACTION_CLICKED.equals(intent.getAction())) {
                reportAction(uploader, id, "content", "click");
                Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (open != null) {
                    // The new-task flag is needed because the activity is started from a service
                    // context, not an activity.
                    startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (ACTION_DISMISSED.equals(intent.getAction())) {
                reportAction(uploader, id, "dismiss", "dismiss");
            } else {
                show(id, intent.getStringExtra("data"));
                uploader.acknowledgeNotification(id);
            }
        }
        // Stops only if this start is the latest one; START_NOT_STICKY keeps the system from
        // restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void show(String id, String data) {
        String title = getString(R.string.app_name);
        String message = data;
        // If data is not a JSON object, or is null, the parse throws: the title stays the app name
        // and the text is data as received. Once it parses, a missing "message" gives empty text.
        try {
            JSONObject json = new JSONObject(data);
            title = json.optString("title", title);
            message = json.optString("message", "");
        } catch (Exception e) {
        }
        // The message's local int id from NotificationDatabase serves as both the notification id
        // and the request code of the pending intents.
        int appNotifId = NotificationDatabase.getAppNotifId(id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(actionIntent(this, ACTION_CLICKED, id, appNotifId))
                .setDeleteIntent(actionIntent(this, ACTION_DISMISSED, id, appNotifId));
        NotificationManagerCompat.from(this).notify(appNotifId, builder.build());

        ContentValues values = new ContentValues();
        values.put("isDisplayed", 1);
        values.put("displayTimestamp", String.valueOf(System.currentTimeMillis()));
        NotificationDatabase.instance.getWritableDatabase().update("notification", values, "id = ?", new String[] { id });
    }

    /**
     * The click and dismiss intents share a request code but differ in action, so they are two
     * separate pending intents; FLAG_UPDATE_CURRENT refreshes the extras of an existing intent
     * with the same action and code.
     */
    private static PendingIntent actionIntent(Context context, String action, String id, int appNotifId) {
        Intent intent = new Intent(context, MessageService.class).setAction(action).putExtra("notificationId", id);
        return PendingIntent.getService(context, appNotifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void reportAction(NotificationUploader uploader, String id, String actionId, String actionType) {
        String time = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("isActionTaken", 1);
        values.put("actionTimestamp", time);
        values.put("actionId", actionId);
        values.put("actionType", actionType);
        NotificationDatabase.instance.getWritableDatabase().update("notification", values, "id = ?", new String[] { id });

        String deviceId = PreferenceManager.getDefaultSharedPreferences(this).getString("deviceId", null);
        // deviceId is null when no registration stored one, and it is passed on as it is.
        uploader.new SendActionTask().execute(new String[] { id, deviceId, null, null, time, actionId, actionType });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
