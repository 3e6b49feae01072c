package app.core;

import java.io.File;
import java.util.List;

/**
 * Hands file batches to the sender only after the back-off delay for the current attempt has
 * passed.
 */
public final class RateLimitGate implements FileBatchHandler {
    private FileBatchSender sender;
    private RetryManager retryManager;


    public RateLimitGate() {
    }

    public RateLimitGate(FileBatchSender sender, RetryManager retryManager) {
        this.sender = sender;
        this.retryManager = retryManager;
    }

    @Override
    public final boolean accept(List<File> list) {
        // Nanoseconds, so the millisecond delay is scaled by 1,000,000. For example, a 2 ms delay
        // waits until 2,000,000 ns have elapsed.
        long now = System.nanoTime();
        RetryState state = retryManager.retryState;
        boolean sent = true;
        // Only try again once the back-off delay for the current attempt has passed.
        if (now - retryManager.lastFailureNanos >= state.backoffPolicy.computeDelay(state.attempt) * 1000000L) {
            if (sender.send(list)) {
                // Success clears the timestamp and restarts RetryState without an attempt count,
                // keeping its policy and retry limit.
                retryManager.lastFailureNanos = 0;
                RetryState previous = retryManager.retryState;
                retryManager.retryState = new RetryState(previous.backoffPolicy, previous.retryLimit);
            } else {
                retryManager.lastFailureNanos = now;
                RetryState previous = retryManager.retryState;
                // Failure records the time and advances the attempt, so the next wait uses that
                // attempt's delay.
                retryManager.retryState = new RetryState(previous.attempt + 1, previous.backoffPolicy, previous.retryLimit);
                sent = false;
            }
            return sent;
        }

        // False while still waiting; true only when the batch was sent.
        return false;
    }
}
