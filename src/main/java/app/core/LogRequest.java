/*
 * Holds the binder that a log call's status is answered to, stored as given.
 */
package app.core;

import android.os.IBinder;

/** A log call: the binder the service answers the call's status to. */
public final class LogRequest {
    public final IBinder callback;

    public LogRequest(IBinder callback) {
        this.callback = callback;
    }
}
