package app.core;

import android.util.Log;

/** The SDK's logger. */
public final class Logger {
    private static final Logger INSTANCE = new Logger();
    private final String tag = "Answers";

    private Logger() {
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

}
