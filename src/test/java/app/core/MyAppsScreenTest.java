/*
 * Fills the download queue store with rows at chosen steps, opens the my-apps list, and checks
 * that each step lands in its own adapter section and that a cancel from DownloadService removes
 * the row. A second test fires the update trigger broadcast and checks the notifications and the
 * rearmed alarm. setUp starts StubServer and registers the service's binder, so any bindService
 * call for DownloadService returns the same instance the test holds. Cancelling through that
 * instance therefore reaches the listeners the screen attached.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.stubs.AnalyticsServiceStandIn;
import com.zenreren.stubs.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MyAppsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AnalyticsServiceStandIn.install(app);
        DownloadService.ServiceBinder binder = (DownloadService.ServiceBinder) Robolectric
                .setupService(DownloadService.class).onBind(new Intent(app, DownloadService.class));
        service = binder.getService();
        // Without this registration the activity's bindService would not reach the service the
        // test cancels through, and the live removal could not be observed.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
    }

    /**
     * Inserts one queue row through the content resolver with the source fixed to indus and the
     * step given as a DownloadService state constant.
     */
    private void queue(String itemId, int step) {
        ContentValues row = new ContentValues();
        row.put("item_id", itemId);
        row.put("source", "indus");
        row.put("queue_step", step);
        app.getContentResolver().insert(DownloadQueueStore.forDownloads(app).uri, row);
    }

    /**
     * Alternates real 100 ms sleeps with advancing the main looper, for at most 100 rounds, until
     * the condition holds. It does not fail on timeout; the assertions that follow do.
     */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The queue's downloading, downloaded and installing apps fill their sections; a cancel takes the row out live, once. */
    @Test
    public void myAppsShowsQueueSectionsAndFollowsTheService() throws Exception {
        queue("101", DownloadService.STATE_DOWNLOADING);
        queue("105", DownloadService.STATE_DOWNLOADED);
        queue("106", DownloadService.STATE_INSTALLING);
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        settle(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_applist) != null);
        final ManagedAppListAdapter adapter = ((com.zenreren.playstore.view.home.MyApplicationListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_applist)).getAppAdapter();
        // The fragment loads the queue asynchronously, so the test waits until the sections are
        // filled before reading them.
        settle(() -> adapter.updatableApps.size() == 1 && adapter.getItemCount() >= 3);
        // The section names differ from the steps they hold: downloading goes to installingApps,
        // downloaded to completedApps and installing to updatableApps.
        assertEquals("101", adapter.installingApps.get(0).getItemId());
        assertEquals("105", adapter.completedApps.get(0).getItemId());
        assertEquals("106", adapter.updatableApps.get(0).getItemId());

        final java.util.List<Integer> inserts = new java.util.ArrayList<>();
        // Records every insert notification, so the test can show that neither the cancel nor the
        // repeated status adds a row.
        adapter.registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserts.add(positionStart);
            }
        });
        service.cancel(new ApplicationIdentity("101", "indus"));
        settle(() -> adapter.installingApps.isEmpty());
        // An extra second of looper time lets any delayed callbacks run before the section is
        // checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(adapter.installingApps.isEmpty());
        // The cancel reaches the adapter once; a status for an app shown neither before nor after inserts no row.
        adapter.onDownloadProgress(new ApplicationIdentity("101", "indus"), DownloadService.STATE_CANCELLED, 0f, 0L);
        assertTrue(inserts.toString(), inserts.isEmpty());
        assertFalse(activity.isFinishing());
        // With 101 gone, the downloaded 105 is the first item shown.
        assertEquals("105", adapter.getItems().get(0).getItemId());
    }

    /** The daily trigger notifies one update per newer app and arms the next alarm. */
    @Test
    public void updateTriggerNotifiesNewerAppsAndRearmsTheAlarm() throws Exception {
        // Both packages are installed at version 0, so the server's entries for them count as
        // newer; the test expects one notification for each.
        MyAppsUpdatesTest.installPackage("com.example.notes", 0);
        MyAppsUpdatesTest.installPackage("com.example.torch", 0);
        app.sendBroadcast(new Intent(SystemUpdateTriggerReceiver.ACTION_APPLICATION_UPDATE_TRIGGER));
        final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The scheduled alarm is awaited first, so the notifications are counted only once the
        // trigger has rearmed.
        settle(() -> !alarms.getScheduledAlarms().isEmpty());
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertNotNull(UpdateScheduler.getApplicationUpdatePendingIntent(app));
    }
}
