/*
 * Grows retry delays eightfold per attempt.
 */
package app.core;

/** Exponential backoff: the delay before attempt n is one second times 8 to the n. */
public final class BackoffPolicy implements BackoffStrategy {
    private static final long BASE_MILLIS = 1000L;
    private static final int POWER = 8;

    @Override
    public long computeDelay(int numAttempts) {
        // Attempt 0 waits 1000 ms and attempt 2 waits 64000 ms. A power too large for a long casts
        // down to Long.MAX_VALUE.
        return (long) (BASE_MILLIS * Math.pow(POWER, numAttempts));
    }
}
