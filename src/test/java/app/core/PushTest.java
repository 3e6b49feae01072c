/*
 * Delivers push messages into NotificationMessageHandler, then runs the services it starts to
 * check that a message is stored once, shown, acknowledged to PushServer, and that a tap is
 * reported. It also follows the token refresh chain through RegistrationService and
 * TokenUpdateService. Robolectric records started services without running them, so each test
 * takes the next started intent and builds that service itself. setUp empties the stub servers'
 * records, drops the shared NotificationDatabase instance and sets a fixed ANDROID_ID, so the
 * device id sent with the token is known.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.zenreren.stubs.PushApiServer;
import com.zenreren.stubs.PushServer;
import com.zenreren.stubs.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PushServer.received.clear();
        PushApiServer.tokens.clear();
        NotificationDatabase.instance = null;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    /**
     * Builds the receive intent from the id and JSON data, runs the handler once, and returns the
     * service intent it started, or null when it started none.
     */
    private Intent deliver(String id, String data) {
        Intent push = new Intent(BaseMessageService.ACTION_RECEIVE).putExtra("notificationId", id).putExtra("data", data);
        Robolectric.buildService(NotificationMessageHandler.class, push).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Alternates idling the main looper with 50 ms sleeps for up to 200 rounds, then asserts the
     * condition, so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads one column of the notification row with this id through the shared database instance.
     * The row must exist, since getString on an empty cursor throws.
     */
    private static String column(String id, String name) {
        Cursor c = NotificationDatabase.instance.getReadableDatabase().query("notification", new String[] { name },
                "id = ?", new String[] { id }, null, null, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void messageShownOnceAcknowledgedAndTapReported() throws Exception {
        Intent show = deliver("n1", "{\"title\":\"New apps\",\"message\":\"Three new games\"}");
        // A repeated id starts no display service, so a duplicate push is shown at most once.
        assertNull(deliver("n1", "{\"title\":\"again\"}"));
        deliver("n2", "{}");
        // Display ids are handed out in arrival order, 501 for n1 and then 502 for n2.
        assertEquals(501, NotificationDatabase.getAppNotifId("n1"));
        assertEquals(502, NotificationDatabase.getAppNotifId("n2"));

        Robolectric.buildService(MessageService.class, show).create().startCommand(0, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(501);
        assertEquals("New apps", notification.extras.getString(Notification.EXTRA_TITLE));
        // The acknowledgement is sent off the main thread and the row is marked only afterwards,
        // so the test waits on the column.
        await(() -> "1".equals(column("n1", "isAcknowledged")));
        assertEquals("/app/acknowledgeNotification", PushServer.received.get(0).path);
        assertEquals("n1", PushServer.received.get(0).fields.get("id"));

        // The notification's content intent targets MessageService, and running it acts as the
        // user's tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(MessageService.class, tap).create().startCommand(0, 3);
        // isSynced becomes 1 once the click has been reported, so by then the second server record
        // is that action.
        await(() -> "1".equals(column("n1", "isSynced")));
        PushServer.Received action = PushServer.received.get(1);
        assertEquals("/app/sendUserActionStatus", action.path);
        assertEquals("click", action.fields.get("type"));
        assertEquals("1", column("n1", "isActionTaken"));
    }

    @Test
    public void unconfirmedAcknowledgementLeavesRowUnmarked() throws Exception {
        Intent show = deliver("n3", "{\"title\":\"t\"}");
        String base = System.getProperty(ServerUrls.SETTING);
        // Pointing the server setting at a path under /offline keeps the acknowledgement from
        // being confirmed. The finally block restores the setting so later tests reach the server.
        System.setProperty(ServerUrls.SETTING, base + "/offline");
        try {
            Robolectric.buildService(MessageService.class, show).create().startCommand(0, 2);
            // A real one-second wait gives the background send time to fail before the row is
            // checked.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty(ServerUrls.SETTING, base);
        }
        assertEquals("1", column("n3", "isDisplayed"));
        // The row is marked displayed even when the acknowledgement is not confirmed.
        assertNull(column("n3", "isAcknowledged"));
        assertTrue(PushServer.received.isEmpty());
    }

    @Test
    public void tokenRefreshClearsRegistersAndSendsToken() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("deviceToken", "old").commit();
        Robolectric.buildService(DeviceTokenClearer.class, new Intent(BaseService.ACTION_TOKEN_REFRESH)).create().startCommand(0, 1);
        // The clearer removes the stored token synchronously, before any new token exists.
        assertNull(prefs.getString("deviceToken", null));

        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationService.class.getName(), register.getComponent().getClassName());
        Robolectric.buildService(RegistrationService.class, register).create().startCommand(0, 1);
        // Registration obtains the token off the main thread and then starts the update service,
        // so the test waits for that start.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent update = shadowOf(app).getNextStartedService();
        Robolectric.buildService(TokenUpdateService.class, update).create().startCommand(0, 1);
        await(() -> !PushApiServer.tokens.isEmpty());

        String token = prefs.getString("deviceToken", null);
        assertTrue(token != null && !token.equals("old"));
        assertEquals(token, PushApiServer.tokens.get(0).get("deviceToken"));
        // The device id sent is the ANDROID_ID set in setUp.
        assertEquals("a1b2c3", PushApiServer.tokens.get(0).get("deviceId"));
    }
}
