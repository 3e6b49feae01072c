/*
 * Robolectric integration tests that run the real content provider, DownloadService, procurement
 * reporting and NotificationStore against StubServer. setUp clears the database singletons,
 * registers the provider and polls until its first-start rows exist. Each test then drives
 * asynchronous work and waits with await, which idles the main looper between polls. Assertions
 * check listener callbacks, started intents and rows written to the analytics database.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.zenreren.playstore.provider.SyncManagerProvider;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the provider is registered, because the provider's
        // first-start work that setUp waits for depends on it.
        StubServer.start();
        // Clearing both static instances makes them get built again for this test's application
        // instead of reusing the previous test's helpers.
        StoreDatabase.instance = null;
        AnalyticsDbHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under this authority so that content resolver calls from the code
        // under test reach it.
        Robolectric.setupContentProvider(SyncManagerProvider.class, "com.zenreren.playstore.provider");
        // the provider's first-start work (user id, token, configuration) ends before the test goes on
        await(() -> Prefs.hasUserId() && StoreDatabase.instance.getConfiguration("aptoideEnabled") != null
                && StoreDatabase.instance.database.query("registration", null, null, null, null, null, null).getCount() > 0);
    }

    /**
     * A separate interface is used instead of BooleanSupplier so that checks can query databases
     * and throw checked exceptions.
     */
    private interface Check {
        boolean done() throws Exception;
    }

    /**
     * Polls up to 200 times, 50 ms apart, so it waits about 10 s at most. It never fails on
     * timeout; the assertions that follow report the failure. The last idle also runs callbacks
     * queued after the check first passed.
     */
    private static void await(Check check) throws Exception {
        for (int i = 0; i < 200 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Link from the provider, file from the store, progress to every bound listener, install intent; cancel. */
    @Test
    public void installReportsToEveryListenerThenCancel() throws Exception {
        // Binding and casting to ServiceBinder gives the test the service object itself, so it can
        // add listeners and read states directly.
        final DownloadService service = ((DownloadService.ServiceBinder) Robolectric.setupService(DownloadService.class)
                .onBind(new Intent(app, DownloadService.class))).getService();
        final List<Integer> first = new ArrayList<>();
        final List<Integer> second = new ArrayList<>();
        // Two listeners that record only the state; comparing their lists later shows that every
        // bound listener receives the same sequence.
        service.downloadListeners.add((identity, state, progress, total) -> first.add(state));
        service.downloadListeners.add((identity, state, progress, total) -> second.add(state));
        final ApplicationIdentity free = new ApplicationIdentity("101", "indus");

        // Empty ContentValues: the download link comes from the provider, not from anything the
        // caller passes.
        service.startDownload(free, new ContentValues());
        // the install intent is started just after the state turns to installing
        await(() -> service.getDownloadState(free) == DownloadService.STATE_INSTALLING
                && shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(DownloadService.STATE_INSTALLING, service.getDownloadState(free));
        assertTrue(first.contains(DownloadService.STATE_DOWNLOADING));
        assertEquals(first, second);
        // getNextStartedActivity consumes the intent that await only peeked at.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent must point at a content URI rather than at a file path.
        assertEquals("content", install.getData().getScheme());

        service.cancel(free);
        await(() -> service.getDownloadState(free) == DownloadService.STATE_NONE);
        assertEquals(DownloadService.STATE_NONE, service.getDownloadState(free));
        // After the cancel, the last state the listener saw must be STATE_CANCELLED, even though
        // the tracked state drops back to STATE_NONE.
        assertEquals(DownloadService.STATE_CANCELLED, (int) first.get(first.size() - 1));
    }

    /** An install click is reported through the provider to the store; a paid app's status is asked. */
    @Test
    public void procurementReachesTheStoreAndPaidStatusIsAsked() throws Exception {
        final ApplicationIdentity paid = new ApplicationIdentity("112", "indus");
        final AtomicReference<Boolean> result = new AtomicReference<>();
        // Runs synchronously on the test thread, and the callback stores the answer. The stub
        // reports item 112 as not purchased, so the result is FALSE.
        new PaidStatusRunnable(new AppDataLoader(app), paid, result::set).run();
        assertEquals(Boolean.FALSE, result.get());

        // A one-element array, because the lambda can only capture effectively final variables yet
        // must flip the flag.
        final boolean[] completed = new boolean[1];
        ProcurementHelper.startProcurementWithCallback(app, paid, "install_clicked", null, null, null,
                () -> completed[0] = true);
        await(() -> completed[0]);
        // Only rows already marked sent = 1 for this item and status count, so the assertion shows
        // the update reached the store and not just the local table.
        Cursor sent = AnalyticsDbHelper.instance.getWritableDatabase().query("procurement_updates", null,
                "item_id = ? AND status = ? AND sent = 1", new String[] { "112", "install_clicked" }, null, null, null);
        assertEquals(1, sent.getCount());
        sent.close();
    }

    /** A pending action is stored as a marshalled Bundle through the provider, read back and deleted. */
    @Test
    public void pendingActionsRoundTrip() {
        Bundle extras = new Bundle();
        extras.putString("itemId", "101");
        NotificationStore.saveNotification(app, new CallArgs("com.zenreren.playstore.START_DOWNLOAD", "n1", extras));
        // The same Bundle is changed and saved again under id "n1". The single pending entry
        // carrying "102" shows the second save replaced the first instead of adding a row.
        extras.putString("itemId", "102");
        NotificationStore.saveNotification(app, new CallArgs("com.zenreren.playstore.START_DOWNLOAD", "n1", extras));

        List<CallArgs> pending = NotificationStore.loadNotifications(app, "com.zenreren.playstore.START_DOWNLOAD");
        assertEquals(1, pending.size());
        assertEquals("102", pending.get(0).extras.getString("itemId"));
        // Deleting by notification id removes the entry for every action, leaving the list empty.
        NotificationStore.deleteNotificationById(app, "n1");
        assertTrue(NotificationStore.loadNotifications(app, "com.zenreren.playstore.START_DOWNLOAD").isEmpty());
    }
}
