package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.serviceclient.ServiceFactory;
import com.zenreren.servicelib.Event;
import com.zenreren.stubs.AnalyticsServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** An event goes through EventClient's handler thread, queue and worker to the service. */
    @Test
    public void pushActionReachesTheAnalyticsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsServiceStandIn service = AnalyticsServiceStandIn.install(app);
        // trackAction is static and takes no context, so the instance must be created from the
        // application first.
        EventTracker.getInstance(app);
        // No button is given, and the assertions show the event then carries buttonId
        // "noActionId".
        EventTracker.trackAction("n7", "click", null, null, "{}");

        // If no PN_ACTION event arrives within 5000 ms, assertNotNull fails.
        Event event = service.awaitEvent("PN_ACTION", 5000);
        assertNotNull(event);
        assertEquals("n7", event.attributes.get("notificationId"));
        assertEquals("noActionId", event.attributes.get("buttonId"));
        assertEquals(app.getPackageName(), event.packageName);
    }

    /** The app's own tracker (StoreEventTracker) reaches the same service. */
    @Test
    public void appStartReachesTheAnalyticsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsServiceStandIn service = AnalyticsServiceStandIn.install(app);
        StoreEventTracker.getInstance(app);
        // The screen name is passed along with "hi", which reaches the service as appLanguage, and
        // the event title is APP_STARTED.
        StoreEventTracker.logAppStarted("HomeTabsFragment", "hi");

        Event event = service.awaitEvent("AB_LIFECYCLE", 5000);
        assertNotNull(event);
        assertEquals("APP_STARTED", event.attributes.get("title"));
        assertEquals("hi", event.attributes.get("appLanguage"));
    }

    /** An event handed to a second client reaches the service through the shared queue and worker. */
    @Test
    public void secondClientsEventReachesTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsServiceStandIn service = AnalyticsServiceStandIn.install(app);
        // The first instance is discarded, yet the second must still deliver through the queue and
        // worker they share.
        new WarrantyService(app);
        WarrantyService second = new WarrantyService(app);
        second.handleEvent(ServiceFactory.createEvent(app, "SECOND_CLIENT"));
        assertNotNull(service.awaitEvent("SECOND_CLIENT", 5000));
    }

    /** An install logged for an app with no session and no details stores no session and does not throw. */
    @Test
    public void installOfUnknownAppIsIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        // "99999" has no download session and no app details.
        ApplicationIdentity unknown = new ApplicationIdentity("99999", "indus");
        StoreEventTracker.getInstance(app).logInstall(unknown, "home", "list", "top", "query_not_defined", 0);
        // The call must neither throw nor create a session for the unknown app.
        assertNull(DownloadSessionStore.getInstance(app).findSession(unknown));
    }

    /** A schema version change makes download_session anew and keeps procurement_updates. */
    @Test
    public void schemaChangeRecreatesDownloadSessions() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds an older database by hand: at version 2, download_session has no install_type
        // column and procurement_updates holds one row.
        SQLiteDatabase old = app.openOrCreateDatabase("analytics.db", 0, null);
        old.execSQL("CREATE TABLE download_session (item_id TEXT)");
        old.execSQL("CREATE TABLE procurement_updates (item_id TEXT,status TEXT,package_name TEXT,extra_data TEXT,sent INTEGER,expiry_time INTEGER)");
        old.execSQL("INSERT INTO procurement_updates (item_id, status, sent) VALUES ('109', 'install_clicked', 0)");
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = new AnalyticsDbHelper(app).getWritableDatabase();
        // Opening through the helper moves the version from 2 down to 1.
        assertEquals(1, db.getVersion());
        // This query would throw if the old download_session without install_type were still
        // there, so it shows the table was created anew.
        db.query("download_session", new String[] {"install_type"}, null, null, null, null, null).close();
        // The single procurement_updates row survives the version change.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "procurement_updates"));
        db.close();
    }

    /** Each binder to the analytics service gets the service; unbinding releases its connection. */
    @Test
    public void everyServiceBinderIsConnectedAndUnbinds() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.zenreren.servicelib.IZenrerenService").setPackage("com.zenreren.warranty");
        // Robolectric routes a bind with this intent to the component and the
        // AnalyticsServiceStandIn installed here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.zenreren.warranty", "AnalyticsService"), AnalyticsServiceStandIn.install(app));
        // Each binder has its own counter, so a binder that got both connections, or none, would
        // show up in the counts.
        final int[] connected = new int[2];
        ServiceBinder[] binders = new ServiceBinder[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            binders[i] = new ServiceBinder(app, intent);
            binders[i].listeners.add(new ServiceStateListener() {
                public void onServiceConnected(ZenrerenService service) { connected[n]++; }
                public void onServiceDisconnected() { }
            });
        }
        // The connection callbacks run only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connected[0]);
        assertEquals(1, connected[1]);

        binders[1].unbind();
        // Unbinding binder 1 releases only its own connection, and binder 0 stays bound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(binders[1].connection));
        assertFalse(shadowOf(app).getUnboundServiceConnections().contains(binders[0].connection));
    }

    /** The shell fallback (ShellCommandRunner): output or error output larger than a pipe holds does not hang the call. */
    @Test
    public void longCommandOutputDoesNotHang() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String[] out = new String[2];
        // The commands run on a daemon thread joined with a 20 s limit, so a hang makes the
        // assertions fail instead of blocking the test run.
        Thread run = new Thread(new Runnable() {
            public void run() {
                // seq 100000 writes about 589 KB (488,895 digits plus 100,000 newlines), far more
                // than a pipe buffer holds.
                out[0] = new ShellCommandRunner(app, "seq 100000").execute();
                // dd writes 256 KiB to standard error and nothing to standard output; the result
                // is an empty string, so error output is drained but not returned.
                out[1] = new ShellCommandRunner(app, "dd if=/dev/zero of=/dev/stderr bs=1024 count=256").execute();
            }
        });
        run.setDaemon(true);
        run.start();
        run.join(20000);
        assertNotNull(out[0]);
        // The result ends with 100000 and no trailing newline.
        assertTrue(out[0].endsWith("\n99999\n100000"));
        assertEquals("", out[1]);
    }
}
