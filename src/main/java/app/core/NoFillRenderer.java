/*
 * A CancellableTask that produces a result without rendering any content. execute builds an
 * AdRenderResult with error code 0 from the request and its response and leaves the ad-specific
 * slots null. It then posts that result to the listener on AdHandler.handler.
 */
package app.core;

import android.support.annotation.Keep;
import com.google.android.gms.ads.internal.request.AdResponseParcel;

@Keep
public class NoFillRenderer extends CancellableTask {
    private final AdRenderResult.LoadInfo adRequest;
    private final AdResponseParcel adResponse;
    private final AdRendererSelector.RendererListener listener;

    public NoFillRenderer(AdRenderResult.LoadInfo request, AdRendererSelector.RendererListener listener) {
        this.adRequest = request;
        this.adResponse = request.response;
        this.listener = listener;
    }

    /**
     * Timing, size and metadata come from the request, and orientation, refresh interval, timeouts
     * and active view data come from the response. The other slots are null or false.
     */
    private AdRenderResult createResponse(int errorCode) {
        return new AdRenderResult(this.adRequest.requestInfo.adRequest, null, null, errorCode, null, null, this.adResponse.orientation, this.adResponse.refreshIntervalMs, this.adRequest.requestInfo.adUnitId, false, null, null, null, null, null, this.adResponse.interstitialTimeoutMs, this.adRequest.adSize, this.adResponse.responseTimeMs, this.adRequest.loadTimeMs, this.adResponse.fetchTimeMs, this.adResponse.activeViewData, this.adRequest.responseMetadata, null, null, null, null, this.adRequest.response.customRenderingAllowed, this.adRequest.response.adUnitId, null, null, null);
    }

    @Override
    public void execute() {
        final AdRenderResult result = createResponse(0);
        // Posting delivers the callback on the handler's looper thread rather than the thread that
        // runs execute.
        AdHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                NoFillRenderer.this.listener.onRendererReady(result);
            }
        });
    }

    /**
     * Cancelling does nothing, so a result that has already been posted still reaches the
     * listener.
     */
    @Override
    public void onCancel() {
    }
}
