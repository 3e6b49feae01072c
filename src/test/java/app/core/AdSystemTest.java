/*
 * Drives the ad notification system end to end under Robolectric. A connectivity broadcast starts
 * a poll against the stub server, ads are stored with alarms, and alarms and notification intents
 * are run as services. Each state change is then checked in the ad database and in the reports the
 * stub report server received. run() executes IntentService work synchronously and follows every
 * service it starts, so one broadcast drives the whole chain. The last two tests cover an error
 * response with no body and push intents built from JSON surviving a parcel.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;

import com.selberio.adsystem.network.Network;
import com.selberio.pn.customIntents.ActionButtonIntent;
import com.selberio.pn.customIntents.CustomIntent;
import com.zenreren.stubs.AdReportServer;
import com.zenreren.stubs.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Static singletons outlive a single test. The database and helper instances are nulled by
        // reflection and FileModelLoader's preferences dropped, so each test opens fresh ones on
        // the new application instead of reusing an earlier test's state.
        for (String[] f : new String[][] {{"app.core.AdDatabase", "singleton"}, {"app.core.AdDatabaseHelper", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        FileModelLoader.preferences = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StubServer.start();
        // The report list is static and gathers reports across tests, so it is emptied here;
        // reported() reads from it.
        AdReportServer.REPORTS.clear();
    }

    /** Runs an intent to an IntentService as Android does, then every service it started in turn. */
    private void run(Intent intent) throws Exception {
        // Each service runs to completion, then the next service it started (as the shadow
        // recorded) runs, until none is left. A null intent does nothing.
        for (; intent != null; intent = shadowOf(app).getNextStartedService()) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            IntentService service = (IntentService) Robolectric.buildService((Class) cls, intent).create().get();
            // onHandleIntent is protected and would normally run on the IntentService worker
            // thread. Invoking it by reflection runs it synchronously on the test thread, so its
            // effects are visible as soon as run() returns.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        }
    }

    private void connectivityChanged() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to its receivers, which start the service
        // that run() then drives.
        shadowOf(Looper.getMainLooper()).idle();
        run(shadowOf(app).getNextStartedService());
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    private List<String> reported(String id) throws Exception {
        List<String> actions = new ArrayList<>();
        for (JSONObject report : AdReportServer.REPORTS) {
            // Actions are returned in the order the server received them, which is what the list
            // assertions compare.
            if (report.getString("notification_id").equals(id)) actions.add(report.getString("action"));
        }
        return actions;
    }

    private AdRecord ad(String id) {
        return AdDatabase.getInstance(app).getAd(id);
    }

    private void displayAlarm(String id) throws Exception {
        // FLAG_NO_CREATE returns only an existing PendingIntent, so a non-null result shows the
        // display alarm was scheduled. Its saved intent is then run as if the alarm had fired.
        PendingIntent alarm = NotificationIntentService.createDisplayPendingIntent(app, ad(id), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(alarm);
        run(shadowOf(alarm).getSavedIntent());
    }

    /**
     * After one poll, ad-101 and ad-102 are stored with their tags and ad-101 has show and expiry
     * alarms. Another poll is scheduled, the minimum polling interval is saved in shared
     * preferences, and ad-102 has already been reported not_displayed.
     */
    @Test
    public void connectivityBroadcastPollsAndStoresAdsWithAlarms() throws Exception {
        connectivityChanged();
        AdRecord ad = ad("ad-101");
        assertEquals("big_picture_notification", ad.viewType);
        assertFalse(ad("ad-102").requiresInternet);
        assertNull(ad("ad-201")); // another publisher's
        assertEquals("Install,BI_003", AdDatabase.getInstance(app).getTag("ad-101", "button_1").content);
        assertEquals("false", AdDatabase.getInstance(app).getTag("ad-101", "compulsory").content);
        assertTrue(AdPoller.isShowScheduled(app, ad) && AdPoller.isExpiryScheduled(app, ad));
        assertTrue(AdPoller.isPollScheduled(app));
        assertEquals(3600000L, app.getSharedPreferences("adSystemSharedPref", 0).getLong("minimumPollingInterval", 0));
        assertEquals("[not_displayed]", reported("ad-102").toString());
    }

    /**
     * Walks one ad through display and each user action, checking its state and reports after each
     * step, then shows a silent ad.
     */
    @Test
    public void displayedAdNotifiesAndItsActionsFireTargetsAndReport() throws Exception {
        connectivityChanged();
        displayAlarm("ad-101");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the record id plus 3000000; a record id of 5 would post as
        // 3000005.
        int id = ad("ad-101").id + 3000000;
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals("Notes, quick and simple", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Write things down in one tap.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(2, n.actions.length);
        assertEquals("Install", n.actions[0].title.toString());
        assertEquals("displayed", AdDatabase.getInstance(app).getAdState("ad-101"));

        // The first action fires its target broadcast and removes the notification.
        run(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertTrue(broadcasts().contains("com.example.notes.INSTALL"));
        assertNull(shadowOf(nm).getNotification(id));
        run(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("https://www.store.example/apps/com.example.notes", shadowOf(app).getNextStartedActivity().getDataString());
        run(shadowOf(n.deleteIntent).getSavedIntent());
        assertEquals("cancelled", AdDatabase.getInstance(app).getAdState("ad-101"));
        // Every step is reported in order, starting with the not_displayed from the poll.
        assertEquals("[not_displayed, displayed, clicked_button_1, clicked_content, cancelled]", reported("ad-101").toString());

        displayAlarm("ad-102"); // silent: its target fires with no notification
        assertTrue(broadcasts().contains("com.example.weather.REFRESH"));
        assertEquals("clicked_content", AdDatabase.getInstance(app).getAdState("ad-102"));
    }

    /**
     * Losing the internet dismisses shown ads and returns them to not_displayed. An expiry while
     * offline keeps its report unsent until connectivity returns, then uploads it, and the cleanup
     * action empties the reports table.
     */
    @Test
    public void noInternetAndExpiryDismissAndReportsAreUploadedThenCleanedUp() throws Exception {
        connectivityChanged();
        displayAlarm("ad-101");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the next connectivity broadcast look like a loss of
        // internet.
        shadowOf(cm).setActiveNetworkInfo(null);
        connectivityChanged();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals("not_displayed", AdDatabase.getInstance(app).getAdState("ad-101"));

        PendingIntent expiry = NotificationIntentService.createExpiredPendingIntent(app, ad("ad-101"), PendingIntent.FLAG_NO_CREATE);
        run(shadowOf(expiry).getSavedIntent());
        assertEquals("expired", AdDatabase.getInstance(app).getAdState("ad-101"));
        assertEquals(1, AdDatabaseHelper.getInstance(app).getUnsentReports().size()); // offline: kept

        shadowOf(cm).setActiveNetworkInfo(online);
        connectivityChanged();
        // The offline dismissal added no report of its own; only the expiry was held back and then
        // uploaded.
        assertEquals("[not_displayed, displayed, expired]", reported("ad-101").toString());
        assertEquals(0, AdDatabaseHelper.getInstance(app).getUnsentReports().size());
        // Sent straight to AlarmPollService with the cleanup action, the way an alarm would
        // deliver it.
        run(new Intent(app, AlarmPollService.class).setAction("com.selberio.adsystem.ACTION_CLEANUP"));
        assertEquals(0, AdDatabaseHelper.getInstance(app).getReadableDatabase().query("reports", null, null, null, null, null, null).getCount());
        assertTrue(ad("ad-102").expiryTime > System.currentTimeMillis()); // the pending ad keeps its expiry
    }

    @Test
    public void anErrorStatusWithNoBodyIsReturned() throws Exception {
        // The handler sends headers only, with -1 as the length and no body. Network.get must
        // still return the status, with an empty body.
        StubServer.start().register("empty.example", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        Network.Response response = Network.get(app, "https://empty.example/ads", new ContentValues());
        assertEquals(500, response.statusCode);
        assertEquals("", response.body);
    }

    @Test
    public void pushIntentsFromJsonSurviveAParcel() throws Exception {
        // The JSON uses short forms (action SEND, a TEXT extra, an icon name) and a <pnid>
        // placeholder in the URI.
        JSONObject json = new JSONObject("{\"action\":\"SEND\",\"data_uri\":\"https://x.example/<pnid>\",\"publish_type\":\"activity\","
                + "\"data_type\":\"text/plain\",\"direct_data\":[{\"key\":\"TEXT\",\"value\":\"hi\"}],\"bundle_data\":[{\"key\":\"k\",\"value\":\"v\"}],"
                + "\"button_id\":\"b1\",\"button_name\":\"Share\",\"button_icon\":\"BI_006\"}");
        ActionButtonIntent button = new ActionButtonIntent(app, json, "pn-7");
        Parcel parcel = Parcel.obtain();
        button.writeToParcel(parcel, 0);
        // Rewinding to 0 lets CREATOR read what writeToParcel just wrote.
        parcel.setDataPosition(0);
        ActionButtonIntent back = (ActionButtonIntent) ActionButtonIntent.CREATOR.createFromParcel(parcel);
        assertEquals(Intent.ACTION_SEND, back.action);
        // <pnid> became pn-7, the id passed to the constructor.
        assertEquals("https://x.example/pn-7", back.dataUri);
        // The TEXT entry sits at index 1 of directData and is named Intent.EXTRA_TEXT.
        assertEquals(Intent.EXTRA_TEXT, back.directData.get(1).name);
        assertEquals("v", back.bundleData.get(0).value);
        assertEquals("Share", back.buttonName);
        // The icon name BI_006 resolves to the ic_share drawable.
        assertEquals(R.drawable.ic_share, back.iconId);

        CustomIntent empty = new CustomIntent(app, new JSONObject(), "pn-8");
        parcel = Parcel.obtain();
        empty.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // An empty JSON object still parcels, and it comes back with an empty action rather than
        // null.
        assertEquals("", CustomIntent.CREATOR.createFromParcel(parcel).action);

        CustomIntent noData = new CustomIntent(app, new JSONObject("{\"action\":\"VIEW\",\"data_uri\":\"https://x.example/\"}"), "pn-9");
        parcel = Parcel.obtain();
        noData.writeToParcel(parcel, 0); // a payload without data lists
        // Nothing is read back for this payload; only the write and toString are exercised, and
        // the string leads with the action.
        assertTrue(noData.toString().startsWith("action="));
    }
}
