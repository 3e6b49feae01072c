// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

public interface AdLoadListener {
    void onAdLoaded(AdRenderResult result);
}
