package app.core;

/**
 * A delay policy for retries: how long to wait before the given attempt.
 * JitteredBackoff implements it and wraps another one.
 */
public interface BackoffStrategy {

    /** The delay in milliseconds before attempt {@code numAttempts}. */
    long computeDelay(int numAttempts);
}
