// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad web view's client and its JS bridge: the page sends a message as a navigation to
 * gmsg://NAME?key=value..., and the handler added under NAME gets the parameters.
 */
public class JsEngine extends AdWebViewClient {
    private final AdViewContext view;
    private final Map<String, EventListener> handlers = new HashMap<>();
    private PageListener pageListener;

    public JsEngine(AdViewContext view) {
        this.view = view;
    }

    public synchronized void addJsInterface(String name, EventListener handler) {
        handlers.put(name, handler);
    }

    public synchronized void removeJsInterface(String name, EventListener handler) {
        if (handlers.get(name) == handler) {
            handlers.remove(name);
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /** Sets the ad's handlers up: its app events go to the app-event handler. */
    public void loadAdContent(RequestHandler request, SizeListener sizeListener, AppEventHandler appEventHandler, ClickHandler clickHandler, boolean interstitial, AdCallback adCallback, MetadataHandler metadataHandler, ActionWrapper actions, GmsgListener gmsgListener, Object extra) {
        if (appEventHandler != null) {
            addJsInterface("/appEvent", appEventHandler);
        }
    }

    /** Hands a gmsg:// message to its handler; true when it was one. */
    public boolean handleMessage(String url) {
        Uri uri = Uri.parse(url);
        if (!"gmsg".equals(uri.getScheme())) {
            return false;
        }
        EventListener handler;
        synchronized (this) {
            handler = handlers.get(uri.getPath());
        }
        if (handler == null) {
            DebugLogger.debug("No handler for message " + uri.getPath());
            return true;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        handler.handleEvent(view, params);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return handleMessage(url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (pageListener != null) {
            pageListener.onPageFinished(view, true);
        }
    }

    public interface PageListener {
        void onPageFinished(AdViewContext view, boolean success);
    }
}
