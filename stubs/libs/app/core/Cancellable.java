// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** A started piece of SDK work that can be cancelled. */
public interface Cancellable<T> {
    T start();

    void cancel();
}
