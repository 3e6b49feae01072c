/*
 * Replaces a working client where none can be used: every overridden member, getLooper and the
 * status listener methods included, throws UnsupportedOperationException carrying the
 * constructor's message, so the first caller learns why.
 */
package app.core;

import android.os.Looper;

/** A client whose every call is refused with the message it was made with. */
public class ApiClientStub extends GoogleApiClient {
    private final String message;

    public ApiClientStub(String message) {
        this.message = message;
    }

    @Override
    public Looper getLooper() {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void addStatusListener(StatusCallbacks statusCallbacks) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void removeStatusListener(StatusCallbacks statusCallbacks) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public <A extends GoogleApi.Client, T extends TaskHolder.ApiCallTask<? extends Result, A>> T execute(T task) {
        throw new UnsupportedOperationException(message);
    }
}
