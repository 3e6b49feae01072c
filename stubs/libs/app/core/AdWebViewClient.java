// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The client of an ad web view: tells its load listener when a page has loaded. */
public class AdWebViewClient extends WebViewClient {
    private LoadListener loadListener;

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (loadListener != null) {
            loadListener.onLoadComplete(view instanceof AdViewContext ? (AdViewContext) view : null, true);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (loadListener != null) {
            loadListener.onLoadComplete(view instanceof AdViewContext ? (AdViewContext) view : null, false);
        }
    }

    public interface LoadListener {
        void onLoadComplete(AdViewContext view, boolean success);
    }
}
