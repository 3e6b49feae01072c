/*
 * A single predicate over session events; true means the event is left out.
 */
package app.core;

import com.crashlytics.android.answers.SessionEvent;

/** Decides which events are not recorded. */
interface EventFilter {
    boolean shouldSkip(SessionEvent event);
}
