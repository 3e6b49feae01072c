// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs a native ad load in the background. */
public final class AdFutureFactory {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private AdFutureFactory() {
    }

    public static Future<AdRenderResult> create(NativeAdLoader loader) {
        return executor.submit(loader);
    }
}
