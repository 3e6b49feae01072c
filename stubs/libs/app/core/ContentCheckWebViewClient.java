// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.webkit.WebView;

/**
 * The client a content checker loads an ad with: a loaded page starts the checker; the ad going
 * to its passback URL (the network has no ad) stops it.
 */
public class ContentCheckWebViewClient extends AdWebViewClient {
    private final WebViewContentChecker checker;
    private final String passbackUrl;

    public ContentCheckWebViewClient(WebViewContentChecker checker, AdViewContext adView, String passbackUrl) {
        this.checker = checker;
        this.passbackUrl = passbackUrl;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        checker.schedule();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (passbackUrl != null && url.startsWith(passbackUrl)) {
            checker.stop();
            checker.run();
            return true;
        }
        return false;
    }
}
