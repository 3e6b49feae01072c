package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.zenreren.servicelib.Event;
import com.zenreren.stubs.AnalyticsServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** J12: an event goes through EventClient's handler thread, queue and worker to the service. */
    @Test
    public void pushActionReachesTheAnalyticsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsServiceStandIn service = AnalyticsServiceStandIn.install(app);
        EventTracker.getInstance(app);
        EventTracker.trackAction("n7", "click", null, null, "{}");

        Event event = service.awaitEvent("PN_ACTION", 5000);
        assertNotNull(event);
        assertEquals("n7", event.attributes.get("notificationId"));
        assertEquals("noActionId", event.attributes.get("buttonId"));
        assertEquals(app.getPackageName(), event.packageName);
    }

    /** J12: the app's own tracker (EventTracker2) reaches the same service. */
    @Test
    public void appStartReachesTheAnalyticsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsServiceStandIn service = AnalyticsServiceStandIn.install(app);
        EventTracker2.getInstance(app);
        EventTracker2.logAppStarted("HomeTabsFragment", "hi");

        Event event = service.awaitEvent("AB_LIFECYCLE", 5000);
        assertNotNull(event);
        assertEquals("APP_STARTED", event.attributes.get("title"));
        assertEquals("hi", event.attributes.get("appLanguage"));
    }
}
