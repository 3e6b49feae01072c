// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The SDK's background threads: one serial queue and a small pool. */
public final class TaskExecutor {
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    public static Future submit(Runnable task) {
        return serial.submit(task);
    }

    public static Future submitToPool(int priority, Runnable task) {
        return pool.submit(task);
    }
}
