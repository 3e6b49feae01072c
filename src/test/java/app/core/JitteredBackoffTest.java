/*
 * Samples JitteredBackoff many times to show that each delay is spread within ten percent on
 * either side of the delay it wraps.
 */
package app.core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JitteredBackoffTest {

    @Test
    public void delaysStayWithinTenPercentOfTheWrappedDelay() {
        JitteredBackoff backoff = new JitteredBackoff(attempt -> 1000L * attempt);
        long min = Long.MAX_VALUE, max = 0;
        for (int i = 0; i < 2000; i++) {
            long delay = backoff.computeDelay(2);
            min = Math.min(min, delay);
            max = Math.max(max, delay);
        }
        // The wrapped delay is 1000 × 2 = 2000 ms, and ten percent gives 1800 to 2200. Across 2000
        // samples both extremes must come within 50 ms of those ends, which shows the jitter
        // covers the whole range.
        assertTrue("min " + min, min >= 1800 && min < 1850);
        assertTrue("max " + max, max < 2200 && max > 2150);
        long delay = new JitteredBackoff().computeDelay(1); // wraps BackoffPolicy: 8000 ms
        assertTrue("delay " + delay, delay >= 7200 && delay < 8800);
    }
}
