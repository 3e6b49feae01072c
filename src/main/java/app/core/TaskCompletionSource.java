/*
 * Owns one Task and is the only shown way to finish it. A second setResult or setException finds
 * complete() returning false and throws IllegalStateException.
 */
package app.core;

/** Completes its task once, with a result or an exception. */
public final class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        if (!task.complete(result, null)) throw new IllegalStateException("Task is already complete");
    }

    public void setException(Exception e) {
        if (!task.complete(null, e)) throw new IllegalStateException("Task is already complete");
    }
}
