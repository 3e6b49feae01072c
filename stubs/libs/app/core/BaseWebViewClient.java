// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The ad web view's client: with the filter on, the resources a page loads go through the app's
 * one server setting.
 */
public class BaseWebViewClient extends JsEngine {
    private final boolean filterEnabled;

    public BaseWebViewClient(AdViewContext adView, boolean filterEnabled) {
        super(adView);
        this.filterEnabled = filterEnabled;
    }

    protected WebResourceResponse interceptRequest(WebView view, String url, Map<String, String> headers) {
        String resolved = ServerUrls.resolve(url);
        if (!filterEnabled || resolved.equals(url)) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolved).openConnection();
            String type = connection.getContentType() == null ? "text/html" : connection.getContentType().split(";")[0];
            return new WebResourceResponse(type, "UTF-8", connection.getInputStream());
        } catch (IOException e) {
            DebugLogger.log("Could not load " + url, e);
            return null;
        }
    }
}
