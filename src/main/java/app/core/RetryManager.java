package app.core;

/** What RateLimitGate keeps between sends: the retry state and when it last tried. */
public final class RetryManager {
    /** The retry state. */
    public RetryState ˊ;
    /** System.nanoTime() of the last failed try; 0 after a success. */
    public long ˋ;

    public RetryManager(RetryState state) {
        this.ˊ = state;
    }
}
