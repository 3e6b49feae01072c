/*
 * Adapts an ApiClientHolder to the ApiClientStub client type. It forwards the looper and task
 * execution to the holder and ignores status listeners. The superclass gets a message stating that
 * any method not overridden here is unsupported.
 */
package app.core;

import android.os.Looper;

/**
 * An API client adapter for APIs that run without a connection.
 */
public class ConnectionlessClientAdapter<O extends GoogleApi.ApiOptions> extends ApiClientStub {

    private final ApiClientHolder<O> holder;

    public ConnectionlessClientAdapter(ApiClientHolder<O> holder) {
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.holder = holder;
    }

    @Override
    public Looper getLooper() {
        return holder.getLooper();
    }

    /**
     * Registration does nothing; the listener is not stored.
     */
    @Override
    public void addStatusListener(StatusCallbacks statusCallbacks) {

    }

    @Override
    public void removeStatusListener(StatusCallbacks statusCallbacks) {

    }

    @Override
    public <A extends GoogleApi.Client, T extends TaskHolder.ApiCallTask<? extends Result, A>> T execute(T task) {
        return holder.execute(task);
    }
}
