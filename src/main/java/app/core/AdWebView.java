/*
 * Declares a web view for ad content that adds URL, raw HTML and script-only page loading to the
 * JavaScript bridge it extends, plus a ready callback and ad content wiring.
 */
package app.core;

public interface AdWebView extends JsBridge {
    void loadUrl(String url);

    void destroy();

    void setReadyListener(ReadyListener listener);

    void loadAdContent(RequestHandler request, SizeListener sizeListener, AppEventHandler appEventListener, ClickHandler clickListener, boolean isInterstitial, AdCallback adListener, MetadataHandler adMetadataListener, ActionWrapper actions, GmsgListener gmsgListener);

    AdWebViewClient getWebViewClient();

    void loadHtml(String html);

    void loadScript(String url);

    public interface ReadyListener {
        void onReady();
    }
}
