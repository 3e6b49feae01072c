package com.zenreren.stubs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.IBinder;

import app.core.ZenrerenService;

import com.zenreren.servicelib.Event;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's analytics service (the IZenrerenService binder that the device
 * offers as the "com.zenreren.warranty" system service). It keeps every event it receives for
 * reading. {@link #install(Context)} provides it to the app as the device would.
 */
public final class AnalyticsServiceStandIn extends ZenrerenService.ZenrerenServiceStub {

    public static final String SERVICE_NAME = "com.zenreren.warranty";

    private static AnalyticsServiceStandIn instance;

    private final List<Event> events = new ArrayList<Event>();
    private final List<String> requests = new ArrayList<String>();

    /** Registers the service (once) as the system service of the application's context. */
    public static synchronized AnalyticsServiceStandIn install(Context context) {
        if (instance == null) {
            instance = new AnalyticsServiceStandIn();
        }
        Context base = ((ContextWrapper) context.getApplicationContext()).getBaseContext();
        ShadowContextImpl shadow = Shadow.extract(base);
        shadow.setSystemService(SERVICE_NAME, instance);
        return instance;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized String submitEvent(Event event) {
        events.add(event);
        notifyAll();
        return "received " + events.size();
    }

    @Override
    public synchronized String sendRequest(String request) {
        requests.add(request);
        return "received " + requests.size();
    }

    /** The events received so far. */
    public synchronized List<Event> events() {
        return new ArrayList<Event>(events);
    }

    /** Waits up to {@code millis} for an event named {@code name}; null if none came. */
    public synchronized Event awaitEvent(String name, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            for (Event event : events) {
                if (name.equals(event.name)) {
                    return event;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }
}
