/*
 * Adapts an ad view context, created through Services, to the AdWebView interface by forwarding
 * each call to it. Page loads and JavaScript calls go through runOnUiThread, so any thread may
 * call them. Interface registration, event emission, listener setup and destroy run directly on
 * the calling thread. Readiness reaches the ReadyListener through the JS engine's page-finished
 * callback.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import org.json.JSONObject;

@Keep
public class AdWebViewImpl implements AdWebView {
    private final AdViewContext webView;

    public AdWebViewImpl(Context context, VersionInfoParcel versionInfo, AdSignals signals, AdDependencies dependencies) {
        // The view gets a default AdSizeParcel and is marked with setWillNotDraw, so it does no
        // drawing of its own.
        this.webView = Services.getAdViewFactory().createAdViewContext(context, new AdSizeParcel(), false, false, signals, versionInfo, null, null, dependencies);
        this.webView.getView().setWillNotDraw(true);
    }

    // Runs the task directly on the main thread, otherwise posts it there
    private void runOnUiThread(Runnable r) {
        if(ThreadChecker.getInstance().isMainThread()) {
            r.run();
        } else {
            AdHandler.handler.post(r);
        }

    }

    @Override
    public void destroy() {
        this.webView.destroy();
    }

    @Override
    public void loadUrl(final String url) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdWebViewImpl.this.webView.loadUrl(url);
            }
        });
    }

    @Override
    public void addJsInterface(String name, EventListener jsInterface) {
        this.webView.getJsEngine().addJsInterface(name, jsInterface);
    }

    @Override
    public void emitEvent(String eventName, JSONObject eventData) {
        this.webView.emitEvent(eventName, eventData);
    }

    /**
     * A new client wrapping this object is built on every call, so two calls give two distinct
     * instances.
     */
    @Override
    public AdWebViewClient getWebViewClient() {
        return new AdWebViewClientImpl(this);
    }

    @Override
    public void invokeJs(final String eventName, final JSONObject jsonData) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdWebViewImpl.this.webView.invokeJs(eventName, jsonData);
            }
        });
    }

    @Override
    public void loadHtml(final String html) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdWebViewImpl.this.webView.loadData(html, "text/html", "UTF-8");
            }
        });
    }

    @Override
    public void evaluateJs(final String script, final String baseUrl) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdWebViewImpl.this.webView.evaluateJs(script, baseUrl);
            }
        });
    }

    /**
     * The success flag is ignored, so onReady fires for every finished page, including failed
     * loads.
     */
    @Override
    public void setReadyListener(final ReadyListener listener) {
        this.webView.getJsEngine().setPageListener(new JsEngine.PageListener() {
            @Override
            public void onPageFinished(AdViewContext ctx, boolean success) {
                listener.onReady();
            }
        });
    }

    @Override
    public void loadAdContent(RequestHandler request, SizeListener sizeListener, AppEventHandler appEventListener, ClickHandler clickListener, boolean isInterstitial, AdCallback adListener, MetadataHandler adMetadataListener, ActionWrapper actions, GmsgListener gmsgListener) {
        // The JS engine takes one more argument than this interface offers, and null is passed for
        // it.
        this.webView.getJsEngine().loadAdContent(request, sizeListener, appEventListener, clickListener, isInterstitial, adListener, adMetadataListener, actions, gmsgListener, null);
    }

    @Override
    public void loadScript(String scriptName) {
        // The page body is empty, and the only thing in the head is a script tag loading
        // scriptName. The name is inserted as-is into the src attribute, so it must not contain a
        // double quote. The page is formatted before posting, so only the final string is
        // captured.
        final String html = String.format("<!DOCTYPE html><html><head><script src=\"%s\"></script></head><body></body></html>", scriptName);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdWebViewImpl.this.webView.loadData(html, "text/html", "UTF-8");
            }
        });
    }

    @Override
    public void removeJsInterface(String name, EventListener jsInterface) {
        this.webView.getJsEngine().removeJsInterface(name, jsInterface);
    }
}
