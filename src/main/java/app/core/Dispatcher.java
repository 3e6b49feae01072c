/*
 * Lets callers choose how API call tasks are executed by swapping implementations.
 */
package app.core;

/** Hands an API call on to be run, on the main thread when asked. */
public interface Dispatcher {
    void run(TaskHolder.ApiCallTask<?, ?> task, boolean requiresToMainMsg);
}
