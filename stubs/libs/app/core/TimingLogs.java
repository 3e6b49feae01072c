// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** Timing-log calls that accept a missing log. */
public final class TimingLogs {
    private TimingLogs() {
    }

    public static boolean addChild(TimingLog log, TimingEntry parent, long time, String label) {
        return log != null && parent != null && log.addEntries(parent, time, label);
    }

    public static TimingEntry createEntry(TimingLog log, long time) {
        return log == null ? null : log.createEntry(time);
    }
}
