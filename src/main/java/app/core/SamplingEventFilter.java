/*
 * Drops the events of every installation except about one in samplingRate. Because the choice
 * rests only on the installation id's hash, a given installation is always kept or always dropped,
 * never sampled event by event.
 */
package app.core;

import com.crashlytics.android.answers.SessionEvent;

/** Records the events of one installation in samplingRate: the others skip all of theirs. */
final class SamplingEventFilter implements EventFilter {
    private final int samplingRate;

    SamplingEventFilter(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    @Override
    public boolean shouldSkip(SessionEvent event) {
        // floorMod keeps a negative hash in range: a hash of -7 with a rate of 5 gives 3, so that
        // installation is skipped. A rate of 1 keeps everything, and a rate of 0 throws
        // ArithmeticException.
        return Math.floorMod(event.metadata.installationId.hashCode(), samplingRate) != 0;
    }
}
