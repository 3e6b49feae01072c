/*
 * Runs the fetch cycle. fetchAds downloads ads and stores each one with its tags and a report. It
 * saves the server's polling interval and the cool-down start in shared preferences, then
 * schedules the next poll. Finally it sets display and expiry alarms again for every pending ad.
 * Alarms get their PendingIntents from AlarmPollService and NotificationIntentService. The
 * is…Scheduled checks ask for the same PendingIntents with FLAG_NO_CREATE, which detects an
 * existing one without creating it. The preferences object is a shared static field on
 * FileModelLoader, set up lazily before each use.
 */
package app.core;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.selberio.adsystem.network.Network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles ad polling. When polling, ads that are available are saved to the database along with
 * their tags, a "not_displayed" report is recorded for each of them, and all pending ads are
 * scheduled for display and expiry.
 */
public final class AdPoller {

    private static final AdPoller instance = new AdPoller();

    private AdPoller() {
    }

    public static AdPoller getInstance() {
        return instance;
    }

    /**
     * FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so the answer is
     * true only after an earlier schedule created it.
     */
    public static boolean isPollScheduled(Context context) {
        return AlarmPollService.getPollPendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static boolean isExpiryScheduled(Context context, AdRecord ad) {
        return NotificationIntentService.createExpiredPendingIntent(context, ad, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static boolean isShowScheduled(Context context, AdRecord ad) {
        return NotificationIntentService.createDisplayPendingIntent(context, ad, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Schedules a poll for five seconds after the minimum polling interval has passed since the
     * cool-down start time.
     *
     * @param context Application or service context.
     */
    public static void schedulePolling(Context context) {
        if (FileModelLoader.preferences == null) {
            FileModelLoader.preferences = context.getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
        }
        final long coolDownStartTime = FileModelLoader.preferences.getLong("coolDownStartTime", 0);
        if (FileModelLoader.preferences == null) {
            FileModelLoader.preferences = context.getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
        }
        // For example, a cool-down start of 1,000,000 and an interval of 60,000 give 1,065,000.
        // Both values default to 0, so before any successful poll the target is 5000 ms after the
        // epoch.
        final long startTime = coolDownStartTime + FileModelLoader.preferences.getLong("minimumPollingInterval", 0) + 5000;
        // FLAG_UPDATE_CURRENT reuses any matching poll PendingIntent and updates it rather than
        // making a second one.
        DualStreamLoader.scheduleExactAlarm(context, startTime, AlarmPollService.getPollPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static void rescheduleAll(Context context) {
        // Covers only unexpired ads still in the not_displayed state. Their delayTime is already
        // an absolute display time, set when the ad was fetched.
        final ArrayList<AdRecord> ads = AdDatabase.getInstance(context).getAdsByState("not_displayed");
        for (AdRecord ad : ads) {
            DualStreamLoader.scheduleExactAlarm(context, ad.delayTime, NotificationIntentService.createDisplayPendingIntent(context, ad, PendingIntent.FLAG_UPDATE_CURRENT));
            DualStreamLoader.scheduleExactAlarm(context, ad.expiryTime, NotificationIntentService.createExpiredPendingIntent(context, ad, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Lets the caller choose a display time other than the stored delayTime; expiry still uses the
     * stored expiryTime.
     */
    public static void scheduleAd(Context context, AdRecord ad, long actualDelayTime) {
        DualStreamLoader.scheduleExactAlarm(context, actualDelayTime, NotificationIntentService.createDisplayPendingIntent(context, ad, PendingIntent.FLAG_UPDATE_CURRENT));
        DualStreamLoader.scheduleExactAlarm(context, ad.expiryTime, NotificationIntentService.createExpiredPendingIntent(context, ad, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void scheduleExpiry(Context context, AdRecord ad) {
        DualStreamLoader.scheduleExactAlarm(context, ad.expiryTime, NotificationIntentService.createExpiredPendingIntent(context, ad, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Polls the server for ads, saves them with their tags and schedules all pending ads again.
     * Network and parsing errors are caught and logged.
     *
     * @param context Application or service context.
     */
    public static void fetchAds(Context context) {
        try {

            final JSONArray ads;

            // Query parameters: the device ID from TelephonyManager, the fixed location
            // "clientpn", and the host app's package name as publisher ID.
            final ContentValues params = new ContentValues();

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            params.put("imei", tm.getDeviceId() != null ? tm.getDeviceId() : "000000000000000");

            params.put("locations", "clientpn");

            params.put("publisher_id", context.getPackageName());

            Network.Response response = Network.get(context, "https://api.adpoll.example/device/clientad/ads", params);
            // Only an HTTP 200 with a body stores ads, updates preferences and schedules the next
            // poll. Any other response skips straight to rescheduling the ads already stored.
            if (response.statusCode == HttpURLConnection.HTTP_OK && response.body != null) {
                final JSONObject jsonResponse = new JSONObject(response.body);

                ads = jsonResponse.has("notifications") ? jsonResponse.getJSONArray("notifications") : new JSONArray();

                // The interval is stored for schedulePolling, which adds it to the cool-down
                // start.
                if (jsonResponse.has("meta") && jsonResponse.getJSONObject("meta").has("minimumPollingInterval")) {
                    final long minPollingInterval = jsonResponse.getJSONObject("meta").getLong("minimumPollingInterval");
                    if (FileModelLoader.preferences == null) {
                        FileModelLoader.preferences = context.getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
                    }
                    FileModelLoader.preferences.edit().putLong("minimumPollingInterval", minPollingInterval).apply();
                }

                if (ads.length() > 0) {
                    for (int i = 0; i < ads.length(); i++) {
                        JSONObject ad = ads.getJSONObject(i);

                        AdRecord adRecord = new AdRecord(ad);

                        // retry is read only when meta.confirm is an object. The count is stored
                        // once for all ads, so the last ad in the response that carries it decides
                        // the value.
                        if (ad.has("meta") && ad.getJSONObject("meta").has("confirm") && ad.getJSONObject("meta").get("confirm") instanceof JSONObject && ad.getJSONObject("meta").getJSONObject("confirm").has("retry")) {
                            final int retries = ad.getJSONObject("meta").getJSONObject("confirm").getInt("retry");
                            if (FileModelLoader.preferences == null) {
                                FileModelLoader.preferences = context.getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
                            }
                            FileModelLoader.preferences.edit().putInt("maxConfirmRetryCount", retries).apply();
                        }

                        // The ad row is saved before its tags and its report.
                        AdDatabase.getInstance(context).saveAd(adRecord);

                        saveTags(context, ad, adRecord);

                        // Every ad in the response gets a not_displayed report, even one that was
                        // already stored.
                        AdReportSender.recordReport(context, adRecord.adId, "not_displayed");
                    }
                }

                if (FileModelLoader.preferences == null) {
                    FileModelLoader.preferences = context.getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
                }
                // The cool-down start must be written before schedulePolling, which reads it. The
                // next poll is then at now plus the interval plus 5 s.
                FileModelLoader.preferences.edit().putLong("coolDownStartTime", System.currentTimeMillis()).apply();
                AdPoller.schedulePolling(context);
                final long lastPollingTime = System.currentTimeMillis();
                if (FileModelLoader.preferences == null) {
                    FileModelLoader.preferences = context.getSharedPreferences("adSystemSharedPref", Context.MODE_PRIVATE);
                }
                FileModelLoader.preferences.edit().putLong("lastPollingTime", lastPollingTime).apply();
            }

            // schedule all ads again
            AdPoller.rescheduleAll(context);
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tag is given the record's ad ID whatever the tag JSON says, so all of them land under
     * this ad in the tags table.
     */
    private static void saveTags(Context context, JSONObject ad, AdRecord adRecord) throws JSONException {

        final AdDatabase db = AdDatabase.getInstance(context);

        final JSONArray info = ad.has("tags") ? ad.getJSONArray("tags") : new JSONArray();
        for (int i = 0; i < info.length(); i++) {
            final AdTag tag = new AdTag(info.getJSONObject(i));
            tag.adId = adRecord.adId;
            db.saveTag(tag);
        }

        // save the compulsory flag as well
        if (ad.has("meta") && ad.getJSONObject("meta").has("compulsory")) {
            // meta.compulsory becomes an extra text tag with an empty meta and target.
            // NotificationPresenter reads it to make the notification ongoing.
            final boolean compulsory = ad.getJSONObject("meta").getBoolean("compulsory");
            final AdTag compulsoryTag = new AdTag(adRecord.adId, String.valueOf(compulsory), "text", new JSONObject(), "compulsory", new ActionTarget(new JSONObject()));
            db.saveTag(compulsoryTag);
        }
    }

    /**
     * Asks every displayed ad to be dismissed, then sets expiry_time to 0 on all displayed rows.
     * getAdsByState then stops returning them, though their state stays "displayed". The query
     * must run before the update, or it would find nothing.
     */
    public static void expireDisplayed(Context context) {
        final AdDatabase db = AdDatabase.getInstance(context);

        ArrayList<AdRecord> ads = db.getAdsByState("displayed");
        for (AdRecord ad : ads) NotificationIntentService.startDismissExpiredService(context, ad.adId);

        final ContentValues cv = new ContentValues();
        cv.put(AdDatabase.C_EXPIRY_TIME, 0);
        db.getWritableDatabase().update(AdDatabase.T_ADS, cv, AdDatabase.C_STATE + " = ?", new String[]{"displayed"});
    }

}
