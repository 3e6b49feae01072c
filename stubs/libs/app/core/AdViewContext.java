// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.internal.client.AdSizeParcel;

import org.json.JSONObject;

/** The web view an ad is shown in. */
public interface AdViewContext {
    View getView();

    WebView getWebView();

    Context getContext();

    AdSizeParcel getAdSize();

    JsEngine getJsEngine();

    AdWebViewClient getAdWebViewClient();

    void setWebViewClient(WebViewClient client);

    void loadUrl(String url);

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    /** Runs a script in the page. */
    void evaluateJs(String script, String baseUrl);

    /** Calls the page's JavaScript function of that name with the data. */
    void invokeJs(String function, JSONObject data);

    /** Fires an event on the page's window. */
    void emitEvent(String event, JSONObject data);

    void destroy();
}
