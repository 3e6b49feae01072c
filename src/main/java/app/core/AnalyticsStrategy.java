/*
 * Implementations receive settings through initialize and events through processEvent; flushing,
 * uploading and deleting events are separate calls.
 */
package app.core;

import com.crashlytics.android.answers.SessionEvent;

/** What the analytics engine does with its settings and events. */
interface AnalyticsStrategy {
    void initialize(AnalyticsSettings settings, String protocolAndHostOverride);

    void processEvent(SessionEvent.Builder event);

    void uploadEvents();

    void cancelScheduledFlush();

    void deleteAllEvents();

    boolean rollOver();
}
