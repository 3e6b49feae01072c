/*
 * Drives the splash activity under Robolectric against StubServer. One test checks that the
 * launcher intent leads to the home screen after the configured delay. The other checks that the
 * first start sets off push registration and that a later start does not. Each service the app
 * starts is only recorded by the shadow application, so the test builds and runs it by hand in
 * order: registration, token update, the notification handler, then the message service. Every
 * step takes the intent that the previous step recorded.
 */
package com.zenreren.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.view.home.HomeActivity;
import com.zenreren.stubs.PushApiServer;
import com.zenreren.stubs.PushServer;
import com.zenreren.stubs.StubServer;

import java.time.Duration;

import app.core.BaseMessageService;
import app.core.MessageService;
import app.core.NotificationMessageHandler;
import app.core.RegistrationService;
import app.core.TokenUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launcherOpensHome() throws Exception {
        // The launcher intent is resolved from the manifest, so a non-null result shows that
        // SplashScreen's package declares a launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        // The server must be running before the splash is built, because the delay is fetched from
        // it.
        StubServer.start();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launch).setup();
        // the delay comes from the server's configuration (1500 ms) through the provider
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
            // Real sleeping lets the background fetch finish. The loop stops once the main looper
            // holds a task scheduled past the current clock (the delayed hand-off), or after 200 ×
            // 50 ms = 10 s.
            Thread.sleep(50);
        }
        // 1400 ms is 100 ms short of a 1500 ms delay, so nothing may have started yet. The next
        // 100 ms reaches the delay exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // getNextStartedActivity removes the intent it returns, so this call sees only what was
        // started after the null check above.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself after handing over, or Back would return to it.
        assertTrue(splash.get().isFinishing());

        // Binding the app's own download service hands back its binder, as Android does.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
        // Home is built from the very intent the splash sent, so any extras it carried reach
        // HomeActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // A non-null search field shows that the home layout was inflated with the bound service
        // in place.
        assertNotNull(home.searchEditText);
    }

    /** The first start registers for push; the token reaches the push API and acknowledgements carry the device id. */
    @Test
    public void firstStartRegistersForPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Fixes the device id so the value sent upstream can be compared with "a1b2c3".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Robolectric.buildActivity(SplashScreen.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The first start asks for RegistrationService. The shadow records the request instead of
        // running it.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationService.class.getName(), register.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(RegistrationService.class, register).create().startCommand(0, 1);
        // await keeps idling the main looper so that the registration result can be posted and the
        // next service requested. peek leaves that intent in place for the next line to take.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(TokenUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The token is sent from background work, so the test waits on the list that PushApiServer
        // fills.
        await(() -> !PushApiServer.tokens.isEmpty());
        assertEquals("a1b2c3", PushApiServer.tokens.get(0).get("deviceId"));
        // The token stored under the preference "deviceToken" must equal the one posted.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getString("deviceToken", null),
                PushApiServer.tokens.get(0).get("deviceToken"));

        // Simulates an incoming push with notification id "n1" and a small JSON payload.
        Intent push = new Intent(BaseMessageService.ACTION_RECEIVE).putExtra("notificationId", "n1").putExtra("data", "{\"title\":\"t\"}");
        Robolectric.buildService(NotificationMessageHandler.class, push).create().startCommand(0, 1);
        // Runs the service that the handler requested, with start id 2; its acknowledgement is
        // what PushServer records.
        Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        await(() -> !PushServer.received.isEmpty());
        assertEquals("a1b2c3", PushServer.received.get(0).fields.get("device_id"));

        // With a token kept, the next start registers nothing.
        Robolectric.buildActivity(SplashScreen.class).setup();
        // A token is now kept in preferences, so this start requests no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 50 ms each round, so about
     * 10 s at most. The final assert fails the test if the condition never held.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
