/*
 * Immutable, so moving to the next attempt needs a new instance carrying the same policy and
 * limit.
 */
package app.core;

/** A sender's retries so far, the backoff that spaces them and their limit. */
public final class RetryState {
    public final int attempt;
    public final BackoffStrategy backoffPolicy;
    public final RetryLimit retryLimit;

    public RetryState(BackoffStrategy backoffPolicy, RetryLimit retryLimit) {
        // A fresh sender starts at attempt 0.
        this(0, backoffPolicy, retryLimit);
    }

    public RetryState(int attempt, BackoffStrategy backoffPolicy, RetryLimit retryLimit) {
        this.attempt = attempt;
        this.backoffPolicy = backoffPolicy;
        this.retryLimit = retryLimit;
    }
}
