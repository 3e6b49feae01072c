package app.core;

import java.io.File;
import java.util.List;

/**
 * Hands file batches to the sender only after the back-off delay for the current attempt has
 * passed.
 */
public final class RateLimitGate implements FileBatchHandler {
    private FileBatchSender onBackpressureBlock;
    private RetryManager onBackpressureBuffer;


    public RateLimitGate() {
    }

    public RateLimitGate(FileBatchSender onBackpressureBlock, RetryManager oo) {
        this.onBackpressureBlock = onBackpressureBlock;
        this.onBackpressureBuffer = oo;
    }

    @Override
    public final boolean accept(List<File> list) {
        // Nanoseconds, so the millisecond delay is scaled by 1,000,000. For example, a 2 ms delay
        // waits until 2,000,000 ns have elapsed.
        long thisTime = System.nanoTime();
        RetryManager oo = onBackpressureBuffer;
        RetryState c = oo.ˊ;
        boolean sleep = true;
        // Only try again once the back-off delay for the current attempt has passed.
        if (thisTime - oo.ˋ >= c.backoffPolicy.computeDelay(c.attempt) * 1000000L) {
            if (onBackpressureBlock.send(list)) {
                RetryManager oo1 = onBackpressureBuffer;
                long lastTime = 0;
                // Success clears the timestamp and restarts RetryState without an attempt count,
                // keeping its policy and settings.
                oo1.ˋ = lastTime;
                RetryState c1 = oo1.ˊ;
                oo1.ˊ = new RetryState(c1.backoffPolicy, c1.settings);
            } else {
                RetryManager oo1 = onBackpressureBuffer;
                long lastTime = thisTime;
                oo1.ˋ = lastTime;
                RetryState c1 = oo1.ˊ;
                // Failure records the time and advances the attempt, so the next wait uses that
                // attempt's delay.
                oo1.ˊ = new RetryState(c1.attempt + 1, c1.backoffPolicy, c1.settings);
                sleep = false;
            }
            return sleep;
        }

        // False while still waiting; true only when the batch was sent.
        return false;
    }
}
