/*
 * Pass-through filter: shouldSkip always answers false, so no event is dropped.
 */
package app.core;

import com.crashlytics.android.answers.SessionEvent;

/** Records every event. */
final class DefaultEventFilter implements EventFilter {
    @Override
    public boolean shouldSkip(SessionEvent event) {
        return false;
    }
}
