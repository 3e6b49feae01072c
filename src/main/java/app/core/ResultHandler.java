/*
 * Holds one result and at most one callback under the object's lock. Whichever of setResult and
 * setResultCallback comes second passes the result on, so the callback hears it once however the
 * two calls race. Delivery is always posted to the handler and never run inline.
 */
package app.core;

import android.os.Looper;

import com.google.android.gms.common.api.Status;

/**
 * A pending result: set once, then handed to the callback, if any, on the client's looper.
 */
public abstract class ResultHandler<R extends Result> {
    private final android.os.Handler handler;
    private R result;
    private TaskHolder.ResultCallback<? super R> callback;

    @Deprecated
    protected ResultHandler(Looper looper) {
        this.handler = new android.os.Handler(looper);
    }

    protected ResultHandler(GoogleApiClient client) {
        this(client.getLooper());
    }

    /** Builds the result that reports the given failure. */
    protected abstract R createFailedResult(Status status);

    public final void setResult(R result) {
        final TaskHolder.ResultCallback<? super R> cb;
        synchronized (this) {
            // Once a result is stored, later results are dropped.
            if (this.result != null) return;
            this.result = result;
            cb = callback;
        }
        if (cb != null) deliver(cb, result);
    }

    public final synchronized boolean isReady() {
        return result != null;
    }

    public final synchronized R getResult() {
        return result;
    }

    public final void setResultCallback(TaskHolder.ResultCallback<? super R> callback) {
        R ready;
        synchronized (this) {
            this.callback = callback;
            ready = result;
        }
        // Setting a callback again after the result has arrived posts the result again, this time
        // to the new callback.
        if (ready != null) deliver(callback, ready);
    }

    private void deliver(final TaskHolder.ResultCallback<? super R> cb, final R r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onResult(r);
            }
        });
    }
}
