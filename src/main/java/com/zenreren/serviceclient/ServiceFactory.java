/*
 * Hands out one analytics client per process, created lazily under the class lock. It also stamps
 * new events with the caller's package name and the current time.
 */
package com.zenreren.serviceclient;

import android.content.Context;

import app.core.EventHandler;
import app.core.WarrantyService;

import com.zenreren.servicelib.Event;

/**
 * Gives the app its analytics client and makes events for it.
 */
public final class ServiceFactory {

    private static EventHandler analyticsClient;

    private ServiceFactory() {
    }

    /**
     * One client per process: its queue and worker feed the "com.zenreren.warranty" service.
     */
    public static synchronized EventHandler getAnalyticsClient(Context context) {
        if (analyticsClient == null) {
            // The application context is kept rather than the caller's, so the cached client does
            // not hold on to an activity.
            analyticsClient = new WarrantyService(context.getApplicationContext());
        }
        return analyticsClient;
    }

    public static Event createEvent(Context context, String name) {
        return new Event(name, context.getPackageName(), System.currentTimeMillis());
    }
}
