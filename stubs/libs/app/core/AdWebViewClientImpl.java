// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** The client an AdWebView hands out. */
public class AdWebViewClientImpl extends AdWebViewClient {
    private final AdWebView adWebView;

    public AdWebViewClientImpl(AdWebView adWebView) {
        this.adWebView = adWebView;
    }
}
