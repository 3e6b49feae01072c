package app.core;

import android.util.Log;

/** The SDK's logger; the shared logger of the event validation (InputValidator): one instance. */
public final class Logger {
    private static final Logger INSTANCE = new Logger();
    private final String tag = "Answers";

    private Logger() {
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

}
