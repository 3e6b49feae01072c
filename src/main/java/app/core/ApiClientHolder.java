/*
 * Exposes a looper and executes API call tasks, returning the same task type it receives.
 */
package app.core;

import android.os.Looper;

/** Runs API calls for a connectionless client. */
public interface ApiClientHolder<O> {
    Looper getLooper();

    <A extends GoogleApi.Client, T extends TaskHolder.ApiCallTask<? extends Result, A>> T execute(T task);
}
