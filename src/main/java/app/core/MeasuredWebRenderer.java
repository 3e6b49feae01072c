/*
 * Loads an ad into the WebView through a WebViewContentChecker, which renders the page into
 * bitmaps to decide whether anything was drawn, then maps the checker's final state to an error
 * code. loadAd must run before getErrorCode, because getErrorCode reads the checker that loadAd
 * creates.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.internal.client.AdSizeParcel;

@Keep
public class MeasuredWebRenderer extends WebViewAdRenderer {
    private WebViewContentChecker checker;

    MeasuredWebRenderer(Context context, AdRenderResult.LoadInfo request, AdViewContext adView, AdRendererSelector.RendererListener listener) {
        super(context, request, adView, listener);
    }

    @Override
    protected void loadAd() {
        // Full-screen ads are checked at the display's pixel size, for example 1080×1920, instead
        // of the ad size parcel's width and height.
        AdSizeParcel adSize = this.adView.getAdSize();
        int height;
        int width;
        // When isFullScreen is set, the check uses the full display size in pixels instead of the ad's size.
        if (adSize.isFullScreen) {
            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
        } else {
            width = adSize.widthPixels;
            height = adSize.heightPixels;
        }
        // The short constructor gives the checker a 200 ms delay between checks and 50 checks in
        // all.
        this.checker = new WebViewContentChecker(this, this.adView, width, height);
        this.adView.getAdWebViewClient().setLoadListener(this);
        this.checker.loadResponse(this.adResponse);
    }

    @Override
    protected int getErrorCode() {
        // Stopped is tested first, so a stopped checker reports no fill even when content was
        // detected. Otherwise -2 means content was found and 2 means it was not.
        if (this.checker.isStopped()) {
            DebugLogger.debug("Ad-Network indicated no fill with passback URL.");
            return AdServerClient.ERROR_NO_FILL;
        } else if (this.checker.isFillDetected()) {
            return -2;
        } else {
            return 2;
        }
    }
}
