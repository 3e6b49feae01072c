/*
 * Chooses and starts the renderer for a loaded ad response. createRenderer always builds the
 * standard renderer; selectRenderer picks one from the response's flags, the ad location, two
 * global flags, the API level and the ad view's size. Both log the chosen class name and call
 * start before returning, so callers receive a renderer that is already running and can cancel it.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

import java.util.concurrent.Future;

@Keep
public class AdRendererSelector {

    /**
     * Receives the finished render result from whichever renderer selectRenderer hands it to.
     */
    public interface RendererListener {

        public abstract void onRendererReady(AdRenderResult result);
    }

    public Cancellable createRenderer(Context context, AdRenderResult.LoadInfo request, AdLoadListener listener) {
        Cancellable<Future> renderer = new StandardRenderer(context, request, listener);
        DebugLogger.debug("AdRenderer: " + renderer.getClass().getName());
        renderer.start();
        return renderer;
    }

    /**
     * Branches are checked in order: isMediation first, then isNative or an AdSettings location, then the
     * measured renderer, then HTML. An earlier branch wins when several conditions hold.
     */
    public Cancellable selectRenderer(Context context, AdManager location, AdRenderResult.LoadInfo request, AdSignals signals, AdViewContext adView, MediationAdapter mediationAdapter, RendererListener listener, TimingLog latencyLog) {
        Cancellable renderer;
        AdResponseParcel adResponseParcel = request.response;
        if (adResponseParcel.isMediation) {
            renderer = new MediationAdRenderer(context, request, mediationAdapter, listener, latencyLog, adView);
        } else if (adResponseParcel.isNative || (location instanceof AdSettings)) {
            // Native rendering needs both isNative and an AdSettings location; either one alone yields a
            // no-fill result.
            if (adResponseParcel.isNative && (location instanceof AdSettings)) {
                renderer = new NativeAdRequestTask(context, (AdSettings) location, request, signals, listener, latencyLog);
            } else {
                renderer = new NoFillRenderer(request, listener);
            }
        } else if (GlobalFlags.MEASURED_RENDERER_ENABLED.get().booleanValue() && adResponseParcel.isMeasured) {
            renderer = new MeasuredWebRenderer(context, request, adView, listener);
        } else if (!GlobalFlags.FULL_SCREEN_RENDERER_ENABLED.get().booleanValue() || !ApiLevels.isAtLeastKitKat() || ApiLevels.isAtLeastLollipop() || adView == null || !adView.getAdSize().isFullScreen) {
            renderer = new HtmlAdRenderer(context, request, adView, listener);
        } else {
            renderer = new HiddenPopupAdView(context, request, adView, listener);
        }
        DebugLogger.debug("AdRenderer: " + renderer.getClass().getName());
        renderer.start();
        return renderer;
    }
}
