/*
 * Uses the failing Status itself as the failed result, passing it through processStatus, which
 * returns it unchanged unless a subclass overrides it.
 */
package app.core;

import android.os.Looper;

import com.google.android.gms.common.api.Status;

public class StatusResultHandler extends ResultHandler {

    @Deprecated
    public StatusResultHandler(Looper looper) {
        super(looper);
    }

    @Override
    protected Result createFailedResult(Status status) {
        return processStatus(status);
    }

    protected Status processStatus(Status status) {
        return status;
    }
}
