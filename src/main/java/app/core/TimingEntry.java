/*
 * Holds one immutable timing point: a timestamp with an optional label and parent. TimingLog
 * reports each labeled entry as its time since the parent.
 */
package app.core;

import android.support.annotation.Keep;

@Keep
public class TimingEntry {
    private final String label;
    private final TimingEntry parent;
    private final long timestamp;

    public TimingEntry(long timestamp, String label, TimingEntry parent) {
        this.timestamp = timestamp;
        this.label = label;
        this.parent = parent;
    }

    TimingEntry getParent() {
        return this.parent;
    }

    String getLabel() {
        return this.label;
    }

    long getTimestamp() {
        return this.timestamp;
    }
}
