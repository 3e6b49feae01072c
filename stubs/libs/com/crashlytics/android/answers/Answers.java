package com.crashlytics.android.answers;

import app.core.EventSessionManager;

/**
 * Stand-in for the Answers SDK's entry point (the members its callers use): one instance whose
 * analytics manager queues the events handed to it; the Firebase route is off.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    /** Whether events go to Firebase analytics instead (never here). */
    public boolean firebaseEnabled;
    public EventSessionManager analyticsManager = new EventSessionManager();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /** Called instead of logging an event while Firebase mode is on; nothing to warn of here. */
    public static void logFirebaseModeEnabledWarning() {
    }
}
