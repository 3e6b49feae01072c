package app.core;

import android.util.Log;

import com.crashlytics.android.answers.SessionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Answers SDK's event queue (the member its callers use): keeps the events queued
 * and logs them; there is no Answers server to send them to.
 */
public class EventQueueHandler {
    public final List<SessionEvent.Builder> queued = new ArrayList<>();

    public synchronized void queueEvent(SessionEvent.Builder event) {
        queued.add(event);
        Log.i("Answers", event.type + " " + event.customType + " " + event.customAttributes);
    }
}
