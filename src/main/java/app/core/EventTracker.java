/*
 * Builds notification analytics events and hands them to an analytics client obtained from
 * ServiceFactory. getInstance creates the single instance with double-checked locking, and that
 * constructor fills the static context and sender. The static track methods read those fields, so
 * getInstance must have run before any event is tracked.
 */
package app.core;

import android.content.Context;

import com.zenreren.serviceclient.ServiceFactory;
import com.zenreren.servicelib.Event;

public final class EventTracker {

    private static EventHandler eventSender;
    private static Context appContext;
    private static final Object lock = new Object();

    private static EventTracker instance = null;

    private EventTracker(Context context) {
        appContext = context;
        eventSender = ServiceFactory.getAnalyticsClient(context);
    }

    public static EventTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new EventTracker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null notification ids, action types and button ids are replaced with fixed marker strings,
     * so those three attributes are never null. customIntent and jsonBlob are stored exactly as
     * given, null included.
     */
    public static void trackAction(String notifId
            , String action
            , String customIntent
            , String buttonId
            , String jsonBlob) {
        if (notifId == null) {
            notifId = "noNotificationId";
        }
        if (action == null) {
            action = "noActionType";
        }
        if (buttonId == null) {
            buttonId = "noActionId";
        }

        Event event = ServiceFactory.createEvent(appContext, "PN_ACTION");
        event.attributes.put("notificationId", notifId);
        event.attributes.put("actionType", action);
        event.attributes.put("buttonId", buttonId);
        event.attributes.put("customIntent", customIntent);
        event.attributes.put("action", jsonBlob);
        eventSender.handleEvent(event);
    }

    public static void trackDisplayed(String notifId) {
        if (notifId == null) {
            notifId = "noNotificationId";
        }
        // Uses the same PN_ACTION event name as trackAction. Only the action attribute set to
        // pn_displayed marks this as a display event rather than a user action.
        Event event = ServiceFactory.createEvent(appContext, "PN_ACTION");
        event.attributes.put("action", "pn_displayed");
        event.attributes.put("notificationId", notifId);
        eventSender.handleEvent(event);
    }
}
