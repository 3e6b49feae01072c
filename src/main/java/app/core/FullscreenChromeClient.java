/*
 * Routes the web view's request to show a custom view, with its requested orientation and
 * callback, to the base class's showCustomView for the given ad view context.
 */
package app.core;

import android.support.annotation.Keep;
import android.annotation.TargetApi;
import android.view.View;
import android.webkit.WebChromeClient;

@Keep
@TargetApi(14)
public final class FullscreenChromeClient extends BaseChromeClient {
    public FullscreenChromeClient(AdViewContext adView) {
        super(adView);
    }

    @Override
    public final void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        showCustomView(view, requestedOrientation, callback);
    }
}
