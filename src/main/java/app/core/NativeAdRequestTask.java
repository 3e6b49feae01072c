/*
 * Runs a native ad load as a cancellable task and returns its result to a listener. execute hands
 * the loader to AdFutureFactory, then waits up to 60 seconds for an AdRenderResult. If no result
 * comes back, buildResponse makes an error result from the request and response fields. The result
 * is posted through AdHandler.handler. The pending future is set and read under lock, because
 * onCancel may run on another thread.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Keep
public class NativeAdRequestTask
        extends CancellableTask {
    private final AdRendererSelector.RendererListener listener;
    private final NativeAdLoader adLoader;
    private final AdRenderResult.LoadInfo requestConfig;
    private final AdResponseParcel adResponse;

    private final Object lock = new Object();
    /**
     * Null until execute creates it, so a cancel that arrives before then has nothing to cancel.
     */
    private Future<AdRenderResult> pendingResponse;

    public NativeAdRequestTask(Context context, AdSettings settings, AdRenderResult.LoadInfo requestConfig,
                               AdSignals adData, AdRendererSelector.RendererListener listener, TimingLog timingLog) {
        this(requestConfig, listener,
                new NativeAdLoader(context, settings, new AdContext(context), adData, requestConfig, timingLog));
    }

    /**
     * The public constructor builds the NativeAdLoader and passes it here.
     */
    NativeAdRequestTask(AdRenderResult.LoadInfo requestConfig, AdRendererSelector.RendererListener listener,
                        NativeAdLoader adLoader) {
        this.requestConfig = requestConfig;
        this.adResponse = requestConfig.response;
        this.listener = listener;
        this.adLoader = adLoader;
    }

    /**
     * Builds a result with no rendered content, only the given error code plus timing,
     * orientation, refresh interval and ad size copied from the request.
     */
    private AdRenderResult buildResponse(int errorCode) {
        return new AdRenderResult(requestConfig.requestInfo.adRequest, null, null, errorCode, null, null,
                adResponse.orientation, adResponse.refreshIntervalMs, requestConfig.requestInfo.adUnitId, false, null, null,
                null, null, null, adResponse.interstitialTimeoutMs, requestConfig.adSize,
                adResponse.responseTimeMs, requestConfig.loadTimeMs, adResponse.fetchTimeMs, adResponse.activeViewData,
                requestConfig.responseMetadata, null, null, null, null, requestConfig.response.customRenderingAllowed,
                requestConfig.response.adUnitId, null, null, adResponse.adJson);
    }

    @Override
    public void onCancel() {
        synchronized (lock) {
            if (pendingResponse != null) {
                pendingResponse.cancel(true);
            }
        }
    }

    @Override
    public void execute() {
        // Kept only when get returns null without throwing; that case then becomes
        // buildResponse(-2).
        int result = -2;
        AdRenderResult response = null;
        try {
            synchronized (lock) {
                pendingResponse = AdFutureFactory.create(adLoader);
            }
            // 60000 ms is a 60-second limit on the loader.
            response = pendingResponse.get(60000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            DebugLogger.logError("Timed out waiting for native ad.");
            // A timeout gives code 2, and the future is cancelled with interruption so the loader
            // does not keep running.
            result = 2;
            pendingResponse.cancel(true);
        } catch (ExecutionException e) {
            // Execution failures, interruptions and cancellations all give code 0.
            result = 0;
        } catch (InterruptedException e) {
            result = 0;
        } catch (CancellationException e) {
            result = 0;
        }

        // A non-null loader result passes through unchanged; otherwise an error result carries the
        // code chosen above.
        final AdRenderResult finalResponse = (response != null) ? response : buildResponse(result);
        // The listener is called through AdHandler.handler, not on the thread that ran execute.
        AdHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRendererReady(finalResponse);
            }
        });
    }
}
