// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

/**
 * A renderer that loads the ad into an ad web view on the main thread. When the load completes
 * (getErrorCode() says how), or the server's answer was already an error, the listener gets the
 * result once.
 */
public abstract class WebViewAdRenderer extends CancellableTask implements AdWebViewClient.LoadListener {
    protected final Context context;
    protected final AdRenderResult.LoadInfo request;
    protected final AdResponseParcel adResponse;
    protected final AdViewContext adView;
    private final AdRendererSelector.RendererListener listener;
    private boolean done;

    protected WebViewAdRenderer(Context context, AdRenderResult.LoadInfo request, AdViewContext adView, AdRendererSelector.RendererListener listener) {
        this.context = context;
        this.request = request;
        this.adResponse = request.response;
        this.adView = adView;
        this.listener = listener;
    }

    protected abstract void loadAd();

    protected int getErrorCode() {
        return -2;
    }

    @Override
    public void execute() {
        AdHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                if (adResponse.errorCode != -2) {
                    cleanup(adResponse.errorCode);
                } else if (!isDone()) {
                    loadAd();
                }
            }
        });
    }

    @Override
    public void onLoadComplete(AdViewContext view, boolean success) {
        cleanup(success ? getErrorCode() : 0);
    }

    private synchronized boolean isDone() {
        return done;
    }

    protected void cleanup(int error) {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
        }
        final AdRenderResult result = new AdRenderResult(request.requestInfo.adRequest, adView, null, error, null, null,
                adResponse.orientation, adResponse.refreshIntervalMs, request.requestInfo.adUnitId, false, null, null, null, null, null, adResponse.interstitialTimeoutMs,
                request.adSize, adResponse.responseTimeMs, request.loadTimeMs, adResponse.fetchTimeMs, adResponse.activeViewData, request.responseMetadata,
                null, null, null, null, adResponse.customRenderingAllowed, adResponse.adUnitId, null, null, adResponse.adJson);
        AdHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRendererReady(result);
            }
        });
    }

    public void release() {
        synchronized (this) {
            done = true;
        }
    }

    @Override
    public void onCancel() {
        release();
    }
}
