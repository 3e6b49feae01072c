/*
 * Abstract surface only: the looper the work runs on, registration of status listeners, and
 * execute. execute takes a task bound to a result type and a client type and returns the same
 * static type it was given.
 */
package app.core;

import android.os.Bundle;
import android.os.Looper;

/** A client API calls are executed through, on its looper. */
public abstract class GoogleApiClient {
    /** Told when a connection comes up or is suspended. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public abstract Looper getLooper();

    public abstract void addStatusListener(StatusCallbacks statusCallbacks);

    public abstract void removeStatusListener(StatusCallbacks statusCallbacks);

    public abstract <A extends GoogleApi.Client, T extends TaskHolder.ApiCallTask<? extends Result, A>> T execute(T task);
}
