// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.internal.client.AdSizeParcel;

import org.json.JSONObject;

/** The ad web view: a WebView whose client is its JsEngine. */
public class AdViewContextImpl extends WebView implements AdViewContext {
    private final AdSizeParcel adSize;
    private final JsEngine jsEngine;

    public AdViewContextImpl(Context context, AdSizeParcel adSize) {
        super(context);
        this.adSize = adSize;
        this.jsEngine = new JsEngine(this);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(jsEngine);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return this;
    }

    @Override
    public AdSizeParcel getAdSize() {
        return adSize;
    }

    @Override
    public JsEngine getJsEngine() {
        return jsEngine;
    }

    @Override
    public AdWebViewClient getAdWebViewClient() {
        return jsEngine;
    }

    @Override
    public void evaluateJs(String script, String baseUrl) {
        evaluateJavascript(script, null);
    }

    @Override
    public void invokeJs(String function, JSONObject data) {
        evaluateJavascript(function + "(" + data + ");", null);
    }

    @Override
    public void emitEvent(String event, JSONObject data) {
        evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(event) + ", {detail: " + data + "}));", null);
    }
}
