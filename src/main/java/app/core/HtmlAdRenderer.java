package app.core;

import android.support.annotation.Keep;
import android.content.Context;

@Keep
public class HtmlAdRenderer extends WebViewAdRenderer {
    HtmlAdRenderer(Context context, AdRenderResult.LoadInfo request, AdViewContext adView, AdRendererSelector.RendererListener listener) {
        super(context, request, adView, listener);
    }

    @Override
    protected void loadAd() {
        // HTML loads only when errorCode is -2. For any other value, nothing is loaded and no load
        // listener is set.
        if (this.adResponse.errorCode == -2) {
            this.adView.getAdWebViewClient().setLoadListener(this);
            onBeforeLoad();
            DebugLogger.debug("Loading HTML in WebView.");
            this.adView.loadDataWithBaseURL(this.adResponse.baseUrl, this.adResponse.body, "text/html", "UTF-8", null);
        }
    }

    protected void onBeforeLoad() {
    }
}
