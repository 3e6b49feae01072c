// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** An ad manager's lifecycle events. */
public interface AdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();
}
