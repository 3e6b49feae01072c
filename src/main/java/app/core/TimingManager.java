/*
 * Chains timing entries by label within one TimingLog. The pending map holds the latest entry for
 * each label.
 */
package app.core;

import android.support.annotation.Keep;
import java.util.HashMap;
import java.util.Map;

@Keep
public class TimingManager {
    private final TimingLog log;
    private final Map<String, TimingEntry> pending;

    public TimingManager(TimingLog log) {
        this.log = log;
        this.pending = new HashMap<>();
    }

    public void putPending(String actionInProgress, TimingEntry entryAsPending) {
        this.pending.put(actionInProgress, entryAsPending);
    }

    public TimingLog getLog() {
        return this.log;
    }

    /**
     * Passes the entry pending under previousLabel to TimingLogs.addChild with the new label, then
     * stores a fresh entry for label at the same startTime. A later chainEntry("c", label, t) can
     * then build on it.
     */
    public void chainEntry(String label, String previousLabel, long startTime) {
        TimingLogs.addChild(this.log, this.pending.get(previousLabel), startTime, label);
        TimingEntry entry = TimingLogs.createEntry(this.log, startTime);
        this.pending.put(label, entry);
    }
}
