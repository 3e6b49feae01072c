/*
 * Hands each resource request to the base class's interceptRequest.
 */
package app.core;

import android.support.annotation.Keep;
import android.annotation.TargetApi;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

@Keep
@TargetApi(11)
public class ResourceInterceptClient extends BaseWebViewClient {
    public ResourceInterceptClient(AdViewContext adView, boolean filterEnabled) {
        super(adView, filterEnabled);
    }

    /**
     * This overload supplies only a URL, so the third argument is null.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptRequest(view, url, null);
    }
}
