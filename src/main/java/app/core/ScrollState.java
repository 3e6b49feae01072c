/*
 * Keeps a position and limit under one lock; each update hands this object to a StateSink under
 * its key, and saveState copies both values into a new Bundle.
 */
package app.core;

import android.support.annotation.Keep;
import android.os.Bundle;

@Keep
public class ScrollState {
    private final StateSink sink;
    private final String key;
    private int position;
    private int limit;
    private final Object lock = new Object();

    public ScrollState(String key) {
        this(Services.getStateSink(), key);
    }

    /**
     * Package-private so a sink can be passed in instead of the shared one.
     */
    ScrollState(StateSink sink, String key) {
        this.sink = sink;
        this.key = key;
    }

    public Bundle saveState() {
        Bundle result;
        synchronized (lock) {
            result = new Bundle();
            result.putInt("pmnli", position);
            result.putInt("pmnll", limit);
        }
        return result;
    }

    public void update(int position, int limit) {
        synchronized (lock) {
            this.position = position;
            this.limit = limit;
            // Called inside the lock, so the sink never sees only one new value.
            sink.store(key, this);
        }
    }
}
