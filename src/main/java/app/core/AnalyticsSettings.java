/*
 * Immutable value object handed to AnalyticsStrategy.initialize; every field is final and set once
 * by the constructor, with no checks or defaults, so callers supply each value themselves.
 */
package app.core;

/** The analytics settings: where events go, which are kept and forwarded, how often they are flushed. */
public final class AnalyticsSettings {
    public final String endpoint;
    public final int flushIntervalSeconds;
    public final int maxByteSizePerFile;
    public final int maxPendingSendFileCount;
    public final boolean forwardToExternalLogger;
    public final boolean forwardPurchaseEvents;
    public final boolean trackCustomEvents;
    public final boolean trackPredefinedEvents;
    /**
     * Stored exactly as given; no range is enforced here.
     */
    public final int samplingRate;

    /**
     * Arguments come in the same order as the fields; four booleans sit side by side, so swapping
     * two of them still compiles.
     */
    public AnalyticsSettings(String endpoint, int flushIntervalSeconds, int maxByteSizePerFile, int maxPendingSendFileCount,
            boolean forwardToExternalLogger, boolean forwardPurchaseEvents, boolean trackCustomEvents,
            boolean trackPredefinedEvents, int samplingRate) {
        this.endpoint = endpoint;
        this.flushIntervalSeconds = flushIntervalSeconds;
        this.maxByteSizePerFile = maxByteSizePerFile;
        this.maxPendingSendFileCount = maxPendingSendFileCount;
        this.forwardToExternalLogger = forwardToExternalLogger;
        this.forwardPurchaseEvents = forwardPurchaseEvents;
        this.trackCustomEvents = trackCustomEvents;
        this.trackPredefinedEvents = trackPredefinedEvents;
        this.samplingRate = samplingRate;
    }
}
