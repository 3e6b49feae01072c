package app.core;

import android.util.Log;

/** The SDK's logger. */
public final class Logger {
    private static final Logger INSTANCE = new Logger();
    private final String tag = "Answers";
/**
 * The shared logger of the event validation (InputValidator): one instance.
 */
public final class Logger {

    private static final Logger instance = new Logger();

    private Logger() {
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

    public static Logger getInstance() {
        return instance;
    }
}
