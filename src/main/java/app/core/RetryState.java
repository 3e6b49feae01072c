package app.core;

/** A sender's retries so far, the backoff that spaces them and their limit. */
public final class RetryState {
    public final int attempt;
    public final BackoffStrategy backoffPolicy;
    public final RetryLimit settings;

    public RetryState(BackoffStrategy backoffPolicy, RetryLimit settings) {
        this(0, backoffPolicy, settings);
    }

    public RetryState(int attempt, BackoffStrategy backoffPolicy, RetryLimit settings) {
        this.attempt = attempt;
        this.backoffPolicy = backoffPolicy;
        this.settings = settings;
    }
}
