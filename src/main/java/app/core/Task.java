/*
 * Holds one operation's outcome behind a single lock. The complete flag is set once by complete(),
 * which is package-private like the constructor, so only TaskCompletionSource in this package can
 * finish a task. Callbacks added before completion wait in a list that complete() drains.
 * Callbacks added afterwards run at once on the caller's thread.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The eventual outcome of an operation: a result or an exception, set once through a
 * TaskCompletionSource. Callbacks added before or after completion are told once.
 */
public final class Task<T> {
    /** Told when the task completes. */
    public interface Callback {
        default void onComplete(Task<?> task) {
        }
    }

    /**
     * Every read and write of the fields below goes through this lock, so a reader on another
     * thread never sees complete set without the result or exception beside it.
     */
    private final Object lock = new Object();
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Callback> callbacks = new ArrayList<>();

    Task() {
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public T getResult() {
        synchronized (lock) {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            // A failed task wraps its exception in a RuntimeException, so getResult never returns
            // for a failure; check isSuccessful or getException first.
            if (exception != null) throw new RuntimeException(exception);
            return result;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public Task<T> addCallback(Callback callback) {
        synchronized (lock) {
            if (!complete) {
                callbacks.add(callback);
                return this;
            }
        }
        // Runs outside the lock, so the callback can call back into this task freely; complete
        // never changes back, so it sees the final state.
        callback.onComplete(this);
        return this;
    }

    boolean complete(T value, Exception error) {
        List<Callback> toCall;
        synchronized (lock) {
            if (complete) return false;
            complete = true;
            result = value;
            exception = error;
            // Callbacks are copied and cleared under the lock and run after release. Each pending
            // callback therefore runs exactly once, on the completing thread, and one that adds
            // another callback sees complete and runs it directly.
            toCall = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Callback c : toCall) c.onComplete(this);
        return true;
    }
}
