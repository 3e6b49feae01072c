/*
 * Four yes-or-no questions about whether the device is connected and through what kind of link.
 */
package app.core;

/** What the device is connected through. */
public interface NetworkState {
    boolean isConnected();

    boolean isWifi();

    boolean isWired();

    boolean isMobile();
}
