/*
 * Both fields are public and mutable, so the caller replaces the state and the timestamp directly
 * between sends.
 */
package app.core;

/** What RateLimitGate keeps between sends: the retry state and when it last tried. */
public final class RetryManager {
    /** The retry state. */
    public RetryState retryState;
    /** System.nanoTime() of the last failed try; 0 after a success. */
    public long lastFailureNanos;

    public RetryManager(RetryState state) {
        this.retryState = state;
    }
}
