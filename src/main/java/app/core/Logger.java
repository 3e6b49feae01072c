/*
 * Eagerly built single instance, reachable only through getLogger because the constructor is
 * private.
 */
package app.core;

import android.util.Log;

/** The shared logger (the analytics SDK, the crash reports and the event validation): one instance. */
public final class Logger {
    private static final Logger INSTANCE = new Logger();
    private final String tag = "Answers";

    private Logger() {
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

}
