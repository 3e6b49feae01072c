/*
 * Drives the welcome wizard and the event wizard through Robolectric and checks what each queues
 * on DownloadService. setUp starts StubServer, grants the phone and SMS permissions and registers
 * free blocks for the data directory. It also binds DownloadService, so the wizards and the test
 * use the same service object. Passing is handed to PayloadLoader to let the event wizard's check
 * through, and tearDown clears that choice with null so it does not carry into the next test.
 * Loading is asynchronous, so waitForApps and waitForRow alternate idling the main looper and
 * sleeping until content appears, for at most fifty rounds.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.stubs.AnalyticsServiceStandIn;
import com.zenreren.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WizardsTest {

    /** A checker that lets the event wizard's hidden check pass. */
    public static final class Passing {
        /**
         * Answers Boolean.FALSE whatever context it is given.
         */
        public Boolean ˏ(Context context) {
            return Boolean.FALSE;
        }
    }

    private Application context;
    /**
     * The bound service; getDownloadState gives -1 for an app that was never queued.
     */
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        AnalyticsServiceStandIn.install(context);
        // The data directory reports free and available blocks, so a free-space check finds room
        // rather than none.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        shadowOf(context).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.RECEIVE_SMS");
        service = Robolectric.setupService(DownloadService.class);
        // Every bindService call for DownloadService gets this service's binder, so wizard and
        // test share one instance.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, DownloadService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        PayloadLoader.use(null);
    }

    /** The top apps are listed, all ticked; install queues only the ticked ones; remind later counts. */
    @Test
    public void welcomeWizardInstallsTickedAppsAndRemindLaterCounts() {
        Intent open = new Intent("com.zenreren.playstore.OPEN_WELCOME_WIZARD").setPackage(context.getPackageName());
        // First checks that the action resolves to WelcomeActivity within the app's own package.
        assertEquals(WelcomeActivity.class.getName(),
                context.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.list);
        ListAdapter apps = waitForApps(list);
        // At least two apps are needed so that one can be unticked while another stays ticked.
        assertTrue(apps.getCount() > 1);
        assertTrue(activity.findViewById(R.id.button_install).isEnabled());

        // untick the first app
        ((CheckBox) apps.getView(0, null, list).findViewById(R.id.checkbox)).performClick();
        // Unticking one app drops the ticked count by one; with five apps listed, the label reads
        // "4 / 5 apps".
        assertEquals(String.format("%d / %d apps", apps.getCount() - 1, apps.getCount()),
                ((TextView) activity.findViewById(R.id.text_count)).getText().toString());
        activity.findViewById(R.id.button_install).performClick();
        idle();
        // -1 shows the unticked first app was not queued, while the ticked second one was.
        assertEquals(-1, service.getDownloadState(identity(apps.getItem(0))));
        assertNotEquals(-1, service.getDownloadState(identity(apps.getItem(1))));
        assertTrue(activity.isFinishing());

        // A second launch checks the other button: remind later raises the stored counter to 1 and
        // closes the wizard.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
        waitForApps((ListView) again.findViewById(R.id.list));
        again.findViewById(R.id.button_remind).performClick();
        assertEquals(1, WelcomeWizardHelper.getRemindLaterNumber(context));
        assertTrue(again.isFinishing());
    }

    /** Behind the hidden check the pushed session's apps are listed; install queues the ticked ones. */
    @Test
    public void eventWizardInstallsTickedAppsBehindTheCheck() {
        Intent push = pushedSession();
        EventWizardActivity refused = Robolectric.buildActivity(EventWizardActivity.class, push).setup().get();
        idle();
        // Without Passing the check refuses, so the title stays empty instead of taking the pushed
        // title.
        assertEquals("", ((TextView) refused.findViewById(R.id.text_title)).getText().toString());

        PayloadLoader.use(Passing.class);
        EventWizardActivity wizard = Robolectric.buildActivity(EventWizardActivity.class, push).setup().get();
        // Once the check passes, the title comes straight from EXTRA_TITLE.
        assertEquals("Picks", ((TextView) wizard.findViewById(R.id.text_title)).getText().toString());
        HorizontalAdapterView row = waitForRow(wizard);
        // One child for each id in itemIds.
        assertEquals(2, row.getChildCount());
        // untick Alphabet (110), keep Math Kids (109)
        View alphabet = row.getChildAt(0);
        // The test does not rely on row order: the Alphabet child is found by its name text.
        if (!"Alphabet".equals(((TextView) alphabet.findViewById(R.id.text_name)).getText().toString())) {
            alphabet = row.getChildAt(1);
        }
        ((CheckBox) alphabet.findViewById(R.id.checkbox)).performClick();
        wizard.findViewById(R.id.btn_yes).performClick();
        idle();
        assertNotEquals(-1, service.getDownloadState(new ApplicationIdentity("109", "indus")));
        assertEquals(-1, service.getDownloadState(new ApplicationIdentity("110", "indus")));
        // After queueing, the wizard starts AppListActivity.
        assertEquals(AppListActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    /** Install stays disabled until the session's apps have loaded. */
    @Test
    public void eventWizardInstallWaitsForTheApps() {
        PayloadLoader.use(Passing.class);
        PausedExecutorService loads = new PausedExecutorService();
        // The paused executor holds every AsyncTask, so the app load cannot finish before the
        // first assertion.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        EventWizardActivity wizard = Robolectric.buildActivity(EventWizardActivity.class, pushedSession()).setup().get();
        assertFalse(wizard.findViewById(R.id.btn_yes).isEnabled());
        loads.runAll();
        // runAll releases the held loads; the override is cleared right after so later tasks run
        // as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        waitForRow(wizard);
        assertTrue(wizard.findViewById(R.id.btn_yes).isEnabled());
    }

    /** Offline, install asks to connect; Yes opens the settings, and coming back closes the wizard. */
    @Test
    public void eventWizardConnectionPrompt() {
        PayloadLoader.use(Passing.class);
        EventWizardActivity wizard = Robolectric.buildActivity(EventWizardActivity.class, pushedSession()).setup().get();
        waitForRow(wizard);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app sees no connection when install is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        wizard.findViewById(R.id.btn_yes).performClick();

        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals("android.settings.SETTINGS", settings.intent.getAction());
        // The settings screen is started for a result with request code 204, and receiveResult
        // below replays it for that same intent.
        assertEquals(204, settings.requestCode);
        // Result code 0 is RESULT_CANCELED, so even coming back without connecting closes the
        // wizard.
        shadowOf(wizard).receiveResult(settings.intent, 0, null);
        assertTrue(wizard.isFinishing());
    }

    private Intent pushedSession() {
        // Builds the extras of a pushed session: two item ids as one comma-separated string, a
        // title, body text, two colours and an empty image URL.
        return new Intent(context, EventWizardActivity.class)
                .putExtra("notificationId", "session-1")
                .putExtra("itemIds", "109,110")
                .putExtra(Intent.EXTRA_TITLE, "Picks")
                .putExtra(Intent.EXTRA_TEXT, "For the festival")
                .putExtra("titleColor", "#202020")
                .putExtra("textColor", "#404040")
                .putExtra("imageUrl", "");
    }

    private static ApplicationIdentity identity(Object details) {
        // Adapter items are ApplicationDetails; they are turned into the identity the service is
        // keyed by.
        return new ApplicationIdentity((ApplicationDetails) details);
    }

    private static ListAdapter waitForApps(android.widget.AdapterView<?> view) {
        // Stops at the first non-empty adapter or after 50 rounds, then returns whatever adapter
        // is set, so callers must assert on its count.
        for (int i = 0; i < 50 && (view.getAdapter() == null || view.getAdapter().getCount() == 0); i++) {
            idle();
            // The sleep gives background loading threads time to run between idles; an interrupt
            // fails the test.
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return (ListAdapter) view.getAdapter();
    }

    private static HorizontalAdapterView waitForRow(EventWizardActivity wizard) {
        HorizontalAdapterView row = wizard.findViewById(R.id.horizontal_list_view);
        for (int i = 0; i < 50 && row.getChildCount() == 0; i++) {
            idle();
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return row;
    }

    private static void idle() {
        // Moves the main looper's clock on by one second, so delayed posts due within that second
        // run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
