/*
 * Each run rolls over first and uploads second, so a file rolled over in this run can go out in
 * the same run. When nothing was rolled over, the upload still runs for older waiting files, and
 * then the schedule is cancelled.
 */
package app.core;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;

/**
 * The repeating flush: rolls the working events file over and uploads what waits to be sent.
 * With nothing to roll over it cancels itself; the next event schedules it again.
 */
final class FlushTask implements Runnable {
    private final Context context;
    private final AnalyticsStrategy strategy;

    FlushTask(Context context, AnalyticsStrategy strategy) {
        this.context = context;
        this.strategy = strategy;
    }

    @Override
    public void run() {
        try {
            CommonUtils.logControlled(context, "Performing time based file roll over.");
            boolean rolledOver = strategy.rollOver();
            strategy.uploadEvents();
            if (!rolledOver) {
                strategy.cancelScheduledFlush();
            }
        } catch (Exception e) {
            CommonUtils.logControlledError(context);
        }
    }
}
