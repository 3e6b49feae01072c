/*
 * Turns a stored ad and its tags into a system notification, and later removes it. A silent ad is
 * not shown; its content-click action is started at once instead. The notification ID is the ad's
 * row ID plus a fixed offset. showNotification and dismissNotification must use the same offset so
 * cancel finds what notify posted.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.selberio.adsystem.constant.Constants;

import java.util.HashMap;

/**
 * Handles presenting ads as notifications.
 */
public final class NotificationPresenter {

    private static final NotificationPresenter instance = new NotificationPresenter();

    private NotificationPresenter() {
    }

    public static NotificationPresenter getInstance() {
        return instance;
    }

    /**
     * Builds a notification from an ad and its associated tags. Silent ads are not shown; their
     * content click action is started instead.
     *
     * @param context Application or service context.
     * @param notificationID The ID of the ad that is to be shown as notification.
     */
    public static void showNotification(Context context, String notificationID) {

        // The ad must already be in the ads table. Its viewType chooses a posted notification, a
        // silent click, or nothing for any other type.
        final AdRecord ad = AdDatabase.getInstance(context).getAd(notificationID);

        if (ad.viewType.equals("normal_notification") || ad.viewType.equals("big_picture_notification")) {
            final NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);

            // For example, row ID 7 gives notification ID 3000007, the same value
            // dismissNotification cancels.
            final int id = ad.id + 3000000;

            // loads all tags of the ad, keyed by tag name
            final HashMap<String, AdTag> tags = new HashMap<>();
            // Loads every tag of the ad keyed by tag name; a duplicate name keeps its last row.
            final String where = AdDatabase.C_AD_ID + " = ?";
            final Cursor cursor = AdDatabase.getInstance(context).getWritableDatabase().query(AdDatabase.T_TAGS, null, where, new String[]{String.valueOf(ad.adId)}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final AdTag tag = new AdTag(cursor);
                    tags.put(tag.tag, tag);
                }
                cursor.close();
            }

            // Expects title and content tags; their targets back the click and delete
            // PendingIntents. A compulsory tag whose content is "true" makes the notification
            // ongoing.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_notification_indus).setOngoing(tags.containsKey("compulsory") && Boolean.parseBoolean(tags.get("compulsory").content))
                    .setContentTitle(tags.get("title").content)
                    .setContentText(tags.get("content").content)
                    .setContentIntent(NotificationIntentService.createActionPendingIntent(context, "com.selberio.adsystem.ACTION_CLICKED_CONTENT", tags.get("title")))
                    .setDeleteIntent(NotificationIntentService.createActionPendingIntent(context, "com.selberio.adsystem.ACTION_CANCELLED", tags.get("content")));

            if (tags.containsKey("icon")) {
                builder.setLargeIcon(DualStreamLoader.loadBitmap(context, tags.get("icon").content));
            }

            if (tags.containsKey("info")) {
                builder.setContentInfo(tags.get("info").content);
            }

            // Up to three buttons are added, always in the order button_1, button_2, button_3.
            if (tags.containsKey("button_1")) {
                builder.addAction(buildActionButton(context, tags.get("button_1")));
            }

            if (tags.containsKey("button_2")) {
                builder.addAction(buildActionButton(context, tags.get("button_2")));
            }

            if (tags.containsKey("button_3")) {
                builder.addAction(buildActionButton(context, tags.get("button_3")));
            }

            // The big-picture style is applied only when a big_picture tag has content; the
            // summary line is optional.
            if (tags.containsKey("big_picture") && tags.get("big_picture").content != null) {
                final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(DualStreamLoader.loadBitmap(context, tags.get("big_picture").content));

                if (tags.containsKey("summary")) {
                    bigPictureStyle.setSummaryText(tags.get("summary").content);
                }

                builder.setStyle(bigPictureStyle);
            }

            // Posting again under the same ID replaces the earlier notification for this ad.
            notificationHelper.notify(id, builder.build());
        } else if (ad.viewType.equals("silent")) {
            // A silent ad skips the UI and sends the content-click action straight to
            // NotificationIntentService.
            context.startService(NotificationIntentService.createActionIntent(context, notificationID, "com.selberio.adsystem.ACTION_CLICKED_CONTENT"));
        }
    }

    // button content has the form "<label>,<icon name>"
    private static NotificationCompat.Action buildActionButton(Context context, AdTag buttonTag) {
        // Splits the content at commas. For content "Open,NAME" the label is "Open", and NAME must
        // be a Constants.ActionButtonIcons constant, or valueOf throws IllegalArgumentException.
        return new NotificationCompat.Action(Constants.ActionButtonIcons.valueOf(buttonTag.content.split(",")[1]).icon, buttonTag.content.split(",")[0], NotificationIntentService.createButtonClickPendingIntent(context, buttonTag));
    }

    /**
     * Marks the ad as expired and dismisses its rendered notification.
     *
     * @param context Application or service context.
     * @param adId The ID of the ad that is to be dismissed as notification.
     */
    public static void dismissNotification(Context context, String adId) {
        final AdDatabase database = AdDatabase.getInstance(context);
        // The state changes to expired before the ad is read back, so the row must exist for its
        // ID to be computed.
        database.setAdState(adId, "expired");

        final AdRecord ad = database.getAd(adId);

        final NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        notificationHelper.cancel(ad.id + 3000000);
    }

}
