/*
 * Drives an ad notification's life cycle on the IntentService worker thread: a scheduled display,
 * a click on content or a button, a user cancel, expiry, and loss of connectivity. The static
 * factories build the intents and PendingIntents for these actions, each carrying the ad's
 * notificationId extra. Alarm PendingIntents use request codes offset from the ad's numeric id, so
 * they can later be rebuilt with FLAG_NO_CREATE and cancelled. onHandleIntent loads the ad from
 * AdDatabase, updates its stored state string and records reports through AdReportSender. For
 * every action except display and no-internet dismissal, it then restarts the cool-down and
 * reschedules polling, using the settings held in FileModelLoader.preferences, which is filled
 * lazily before each read.
 */
package app.core;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;

import com.selberio.adsystem.network.Network;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    /**
     * Returns a plain Intent, not a PendingIntent; it carries only the action and the
     * notificationId extra.
     */
    public static Intent createActionIntent(Context context, String notificationId, String action) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(action);
        intent.putExtra("notificationId", notificationId);
        return intent;
    }

    /**
     * The request code is the tag's id + 4000000, keeping it apart from the display (3000000) and expiry
     * (2000000) alarms of the same ad. For example, ad 17 gets 4000017. Intents that share this
     * code but have different actions are still separate PendingIntents, because the action is
     * part of intent equality.
     */
    public static PendingIntent createActionPendingIntent(Context context, String action, AdTag ad) {
        PendingIntent pendingIntent = null;
        final int REQUEST_CODE_BASE = 4000000;
        int id = ad.id + REQUEST_CODE_BASE;
        String notificationId = ad.adId;
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(action);
        intent.putExtra("notificationId", notificationId);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a later
        // call for the same ad and action refreshes its notificationId.
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        pendingIntent = PendingIntent.getService(context, id, intent, flags);
        return pendingIntent;
    }

    public static Intent createNoInternetDismissIntent(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction("com.selberio.adsystem.ACTION_DISMISS_AD_NO_INTERNET");
        return intent;
    }

    /**
     * Shares the 4000000 request-code base with createActionPendingIntent, and its fixed action
     * keeps it apart from them. The tagName extra tells onHandleIntent which tag's target to run
     * and which clicked state to store.
     */
    public static PendingIntent createButtonClickPendingIntent(Context context, AdTag ad) {
        PendingIntent pendingIntent = null;
        final int REQUEST_CODE_BASE = 4000000;
        int id = ad.id + REQUEST_CODE_BASE;
        String notificationId = ad.adId;
        String tagName = ad.tag;
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction("com.selberio.adsystem.ACTION_CLICKED_BUTTON");
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("tagName", tagName);
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        pendingIntent = PendingIntent.getService(context, id, intent, flags);
        return pendingIntent;
    }

    /**
     * The caller picks the flags. With FLAG_NO_CREATE, as onHandleIntent passes, this returns null
     * when no matching PendingIntent exists instead of creating one. The request code is id +
     * 3000000, for example 3000017 for ad 17, which is also the number onHandleIntent passes to
     * NotificationManagerCompat.cancel.
     */
    public static PendingIntent createDisplayPendingIntent(Context context, AdRecord ad, int flags) {
        PendingIntent pendingIntent = null;
        final int REQUEST_CODE_BASE = 3000000;
        int id = ad.id + REQUEST_CODE_BASE;
        String notificationId = ad.adId;
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction("com.selberio.adsystem.ACTION_DISPLAY_AD");
        intent.putExtra("notificationId", notificationId);
        pendingIntent = PendingIntent.getService(context, id, intent, flags);
        return pendingIntent;
    }

    /**
     * Uses request code id + 2000000. cancelExpiryAlarm rebuilds this same PendingIntent with
     * FLAG_NO_CREATE to find and cancel a pending expiry alarm.
     */
    public static PendingIntent createExpiredPendingIntent(Context context, AdRecord ad, int flags) {
        PendingIntent pendingIntent = null;
        final int REQUEST_CODE_BASE = 2000000;
        int id = ad.id + REQUEST_CODE_BASE;
        String notificationId = ad.adId;
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction("com.selberio.adsystem.ACTION_DISMISS_EXPIRED_AD");
        intent.putExtra("notificationId", notificationId);
        pendingIntent = PendingIntent.getService(context, id, intent, flags);
        return pendingIntent;
    }

    /**
     * Sends the same action as the expiry alarm, but starts the service at once; onHandleIntent
     * uses it when confirmation retries run out.
     */
    public static void startDismissExpiredService(Context context, String notificationId) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction("com.selberio.adsystem.ACTION_DISMISS_EXPIRED_AD");
        intent.putExtra("notificationId", notificationId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        AdDatabase database = AdDatabase.getInstance(getApplicationContext());
        // IntentService may pass null when the service restarts after its process has died; in
        // that case nothing is done.
        if (intent != null) {
            final String action = intent.getAction();

            // Without the extra, the id stays empty and database lookups use the empty string.
            String notificationId = "";
            if (intent.hasExtra("notificationId")) {
                notificationId = intent.getStringExtra("notificationId");
            }

            if ("com.selberio.adsystem.ACTION_DISPLAY_AD".equals(action)) {

                AdRecord ad = database.getAd(notificationId);

                // Rebuilding the display PendingIntent with FLAG_NO_CREATE only finds an existing
                // one; cancelling it keeps a stale display alarm for this ad from firing again.
                PendingIntent pendingIntent =
                        NotificationIntentService.createDisplayPendingIntent(getApplicationContext()
                                , ad, PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent != null) {
                    pendingIntent.cancel();
                }

                if (Network.isOnline(getApplicationContext())) {

                    // confirmWithServer has three outcomes: null when no answer was obtained, true
                    // to show, false to expire.
                    Boolean showNotification = confirmWithServer (notificationId);

                    // A failed confirmation increments the persisted retry count and compares it
                    // with maxConfirmRetryCount (default 3). With the default, failures 1 and 2
                    // reschedule the display, and failure 3 ends the ad through the
                    // dismiss-expired path.
                    if (showNotification == null) {

                        ad.confirmRetryCount++;
                        database.saveAd(ad);

                        if (FileModelLoader.preferences == null) {
                            FileModelLoader.preferences = getApplicationContext()
                                    .getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
                        }
                        int maxRetryCount = FileModelLoader.preferences.getInt("maxConfirmRetryCount", 3);
                        if (ad.confirmRetryCount < maxRetryCount) {

                            AdPoller.getInstance();
                            if (FileModelLoader.preferences == null) {
                                FileModelLoader.preferences = getApplicationContext()
                                        .getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
                            }
                            // The retry runs minimumPollingInterval milliseconds from now; with
                            // the default of 0 it is scheduled for the current time.
                            long pollDelay = FileModelLoader.preferences.getLong("minimumPollingInterval", 0L);
                            AdPoller.scheduleAd(getApplicationContext()
                                    , ad, System.currentTimeMillis() + pollDelay);

                            HashMap<String, String> data = new HashMap<>();
                            data.put("confirmation_retry_count", String.valueOf(ad.confirmRetryCount));
                            AdReportSender.saveReport(getApplicationContext(), notificationId
                                    , "confirm_failed", data);
                        }
                        else {
                            // The dismiss-expired action is handled in its own later
                            // onHandleIntent call. There, if the state qualifies and expiryTime is
                            // still ahead, the count equal to the maximum marks the report as a
                            // confirmation failure.
                            NotificationIntentService.startDismissExpiredService
                                    (getApplicationContext(), notificationId);
                        }
                    }
                    else if (showNotification) {
                        NotificationPresenter.getInstance();
                        NotificationPresenter.showNotification
                                (getApplicationContext(), notificationId);
                        database.setAdState(notificationId, "displayed");
                        // The state is set on every display, but markDisplayed sends the displayed
                        // report only the first time.
                        markDisplayed(database, notificationId);
                    }
                    else {
                        // The server declined, so the state becomes expired with no notification
                        // and no report.
                        database.setAdState(notificationId, "expired");
                    }
                }
                else if (! ad.requiresInternet) {

                    NotificationPresenter.getInstance();
                    NotificationPresenter.showNotification(getApplicationContext(), notificationId);
                    database.setAdState(notificationId, "displayed");
                    markDisplayed(database, notificationId);
                }
            }

            else if ("com.selberio.adsystem.ACTION_CLICKED_CONTENT".equals(action)) {

                AdRecord ad = database.getAd(notificationId);

                // Runs the content target, stores the state and report, then cancels the expiry
                // alarm so that a clicked ad is not later dismissed as expired.
                ad.target.execute(getApplicationContext(), notificationId);
                database.setAdState(notificationId, "clicked_content");
                AdReportSender.recordReport(getApplicationContext(), notificationId, "clicked_content");

                cancelExpiryAlarm(database, notificationId);
            }

            else if ("com.selberio.adsystem.ACTION_CLICKED_BUTTON".equals(action)) {

                String tagName = intent.getStringExtra("tagName");
                AdTag tag = database.getTag(notificationId, tagName);
                tag.target.execute(getApplicationContext(), notificationId);

                // Removes the shown notification by the ad's id + 3000000, the same offset used
                // for the display request code.
                NotificationManagerCompat.from(getApplicationContext())
                        .cancel(database.getAd(notificationId).id + 3000000);

                cancelExpiryAlarm(database, notificationId);

                // Only button_1 to button_3 store a clicked state and a report; any other tag name
                // still runs its target and cancels the notification and the expiry alarm.
                switch (tagName) {
                    case "button_1":
                        database.setAdState(notificationId, "clicked_button_1");
                        AdReportSender.recordReport(getApplicationContext(), notificationId, "clicked_button_1");
                        break;

                    case "button_2":
                        database.setAdState(notificationId, "clicked_button_2");
                        AdReportSender.recordReport(getApplicationContext(), notificationId, "clicked_button_2");
                        break;

                    case "button_3":
                        database.setAdState(notificationId, "clicked_button_3");
                        AdReportSender.recordReport(getApplicationContext(), notificationId, "clicked_button_3");
                        break;
                }
            }
            else if ("com.selberio.adsystem.ACTION_CANCELLED".equals(action)) {

                AdRecord ad = database.getAd(notificationId);
                // A cancel at or after expiryTime (both in epoch milliseconds) is ignored, leaving
                // the state and the expiry alarm as they are.
                boolean isExpired = ad.expiryTime <= System.currentTimeMillis();

                if (! isExpired) {

                    cancelExpiryAlarm(database, notificationId);

                    database.setAdState(notificationId, "cancelled");
                    AdReportSender.recordReport(getApplicationContext(), notificationId, "cancelled");
                }
            }

            else if ("com.selberio.adsystem.ACTION_DISMISS_EXPIRED_AD".equals(action)) {

                // Cancelled first, so that a direct start from startDismissExpiredService does not
                // leave the scheduled alarm to fire again.
                cancelExpiryAlarm(database, notificationId);

                String adState = database.getAdState(notificationId);
                // Only displayed or not_displayed ads, compared ignoring case, are dismissed and
                // reported. Clicked, cancelled or already expired ads are left alone, so a
                // repeated delivery does not report twice.
                if (adState != null
                        && (adState.equalsIgnoreCase("displayed")
                        || adState.equalsIgnoreCase("not_displayed"))) {

                    NotificationPresenter.getInstance();
                    NotificationPresenter.dismissNotification(getApplicationContext()
                            , notificationId);
                    database.setAdState(notificationId, "expired");

                    AdRecord ad = database.getAd(notificationId);

                    HashMap<String, String> data = new HashMap<>();
                    data.put("is_online", String.valueOf(Network.isOnline(getApplicationContext())));
                    data.put("was_ever_displayed", String.valueOf(database.hasBeenDisplayed(notificationId)));

                    boolean expiredDueToConfirmationFailure = false;
                    // Getting here before expiryTime means the dismissal came early. It counts as
                    // a confirmation failure only when confirmRetryCount equals
                    // maxConfirmRetryCount exactly.
                    if (ad.expiryTime > System.currentTimeMillis()) {
                        if (FileModelLoader.preferences == null) {
                            FileModelLoader.preferences = getApplicationContext()
                                    .getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
                        }
                        expiredDueToConfirmationFailure = ad.confirmRetryCount
                                == FileModelLoader.preferences.getInt("maxConfirmRetryCount", 3);
                    }

                    data.put("expired_due_to_confirmation_failure"
                            , String.valueOf(expiredDueToConfirmationFailure));

                    AdReportSender.saveReport(getApplicationContext(), notificationId
                            , "expired", data);
                }
            }

            else if ("com.selberio.adsystem.ACTION_DISMISS_AD_NO_INTERNET".equalsIgnoreCase(action)) {

                resetUndisplayedAds(database);
            }

            // Every other action, including an unknown or null one, stores the current time as
            // coolDownStartTime and reschedules polling.
            final boolean backToBusiness = !("com.selberio.adsystem.ACTION_DISPLAY_AD".equals(action)
                    || "com.selberio.adsystem.ACTION_DISMISS_AD_NO_INTERNET".equals(action));
            if (backToBusiness) {

                if (FileModelLoader.preferences == null) {
                    FileModelLoader.preferences = getApplicationContext()
                            .getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
                }
                FileModelLoader.preferences.edit()
                        .putLong("coolDownStartTime", System.currentTimeMillis()).apply();
                AdPoller.getInstance();
                AdPoller.schedulePolling(getApplicationContext());
            }
        }
    }

    /**
     * Looks up the ad to rebuild the expiry PendingIntent with the same request code and action.
     * FLAG_NO_CREATE returns the existing one or null, so nothing new is created.
     */
    private void cancelExpiryAlarm(AdDatabase database, String notificationId) {
        PendingIntent pendingIntent =
                NotificationIntentService.createExpiredPendingIntent(getApplicationContext()
                        , database.getAd(notificationId), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }
    }

    /**
     * For each displayed ad that requires internet, removes its notification and sets its state to
     * not_displayed, which still lets the dismiss-expired path handle it later. Ads that do not
     * require internet stay shown. getAdsByState is queried once for the emptiness check and again
     * for the loop.
     */
    private void resetUndisplayedAds(AdDatabase database) {
        final boolean hasDisplayedAds = database.getAdsByState("displayed").size() > 0;
        if (hasDisplayedAds) {

            for (AdRecord ad : database.getAdsByState("displayed")) {
                if (ad.requiresInternet) {

                    String adId = ad.adId;

                    NotificationManagerCompat.from(getApplicationContext())
                            .cancel(database.getAd(adId).id + 3000000);

                    database.setAdState(ad.adId, "not_displayed");
                }
            }
        }
    }

    /**
     * hasBeenDisplayed is tracked apart from the state string, so an ad reset to not_displayed and
     * shown again does not send a second displayed report.
     */
    private void markDisplayed(AdDatabase database, String notificationId) {
        final boolean alreadyMarked = database.hasBeenDisplayed(notificationId);
        if (! alreadyMarked) {

            database.markDisplayed(notificationId);

            HashMap<String, String> data = new HashMap<>();
            data.put("is_online", String.valueOf(Network.isOnline(getApplicationContext())));
            AdReportSender.saveReport(getApplicationContext(), notificationId
                    , "displayed", data);
        }
    }

    /**
     * Sends the device id and the notification id in a GET request. It returns null when the
     * response is null or a network, I/O or JSON error occurs; otherwise it returns the
     * showNotification value from the JSON body.
     */
    private Boolean confirmWithServer(String notificationId) {

        Boolean should = null;

        ContentValues params = new ContentValues();
        TelephonyManager tm = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony manager reports no device id, a constant string is sent in its place.
        params.put("imei", tm.getDeviceId() != null ? tm.getDeviceId() : "000000000000000");
        params.put("notification_id", notificationId);
        try {
            Network.Response response = Network.get
                    (getApplicationContext(), "https://api.service.example/device/clientad/ads/confirm", params);
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response.body);
                // A body without showNotification gives false, not null, so the ad is marked
                // expired instead of retried.
                should = jsonObject.has("showNotification") && jsonObject.getBoolean("showNotification");
            }
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
        }

        return should;
    }
}
