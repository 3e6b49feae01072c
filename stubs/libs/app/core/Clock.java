// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** The SDK's clock. */
public class Clock {
    public long nowMillis() {
        return System.currentTimeMillis();
    }

    public long nowNanos() {
        return System.nanoTime();
    }
}
