package app.core;

/**
 * The shared logger of the event validation (InputValidator): one instance.
 */
public final class Logger {

    private static final Logger instance = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }
}
