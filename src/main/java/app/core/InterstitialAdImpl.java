/*
 * Implements the remote interstitial ad manager on top of a single AdManagerDelegate that is
 * created lazily. Caller listeners are kept in a ListenerSet and re-attached whenever one changes,
 * so they reach a delegate whether it exists now or appears later. The app event listener and its
 * tag are stored apart and applied by applyAppEventListener. loadAd either creates a fresh
 * delegate or adopts the loader of a load already queued in the AdRequestManager pool. Until a
 * delegate exists, getters return null or false, and show, ping and lifecycle calls do nothing or
 * log a warning.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.client.VideoOptionsParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

@Keep
public class InterstitialAdImpl extends RemoteAdManager.Stub {
    private final String adUnitId;
    /**
     * Null until createDelegate runs or loadAd adopts a pooled loader. Both paths set it only
     * while it is null, so once set it is never replaced here, and destroy does not clear it.
     */
    private AdManagerDelegate delegate;
    private final AdManagerFactory loaderFactory;
    private final ListenerSet listeners;
    private AppEventListener appEventListener;
    private String tag;

    public InterstitialAdImpl(Context context, String adUnitId, Clock clock, VersionInfoParcel versionInfo, AdDependencies dependencies) {
        this(adUnitId, new AdManagerFactory(context, clock, versionInfo, dependencies));
    }

    /**
     * The same factory is kept for createDelegate and registered with the shared AdRequestManager.
     */
    InterstitialAdImpl(String adUnitId, AdManagerFactory factory) {
        this.adUnitId = adUnitId;
        this.loaderFactory = factory;
        this.listeners = new ListenerSet();
        AdRequestManager manager = Services.getAdRequestManager();
        manager.register(factory);
    }

    /**
     * True only when the extras bundle exists and holds a "gw" key; a null bundle counts as no
     * flag. hasAdFlag below works the same way for "_ad".
     */
    static boolean hasGwFlag(AdRequestParcel adRequest) {
        Bundle bundle = AdRequestManager.extrasOf(adRequest);
        return bundle != null && bundle.containsKey("gw");
    }

    static boolean hasAdFlag(AdRequestParcel adRequest) {
        Bundle bundle = AdRequestManager.extrasOf(adRequest);
        return bundle != null && bundle.containsKey("_ad");
    }

    /**
     * Acts only when both the delegate and the listener exist. It runs after a delegate appears
     * and after the listener changes, so whichever comes last does the wiring.
     */
    private void applyAppEventListener() {
        if(this.delegate != null) {
            if(this.appEventListener != null) {
                this.delegate.setAppEventListener(this.appEventListener, this.tag);
            }
        }
    }

    @Override
    public WrappedObject getInfo() throws RemoteException {
        return this.delegate != null ? this.delegate.getInfo() : null;
    }

    @Override
    public void pingManualTrackingUrl() throws RemoteException {
        if(this.delegate != null) {
            this.delegate.pingManualTrackingUrl();
        } else {
            DebugLogger.warn("Interstitial ad must be loaded before pingManualTrackingUrl().");
        }

    }

    @Override
    public AdSizeParcel getAdSize() throws RemoteException {
        return this.delegate != null ? this.delegate.getAdSize() : null;
    }

    @Override
    public void showInterstitial() throws RemoteException {
        if(this.delegate != null) {
            this.delegate.showInterstitial();
        } else {
            DebugLogger.warn("Interstitial ad must be loaded before showInterstitial().");
        }

    }

    /**
     * Video options and getVideoController both throw IllegalStateException here, so callers must
     * not use video features with interstitials.
     */
    @Override
    public void setVideoOptions(VideoOptionsParcel options) {
        throw new IllegalStateException("getVideoController not implemented for interstitials");
    }

    @Override
    public boolean isLoaded() throws RemoteException {
        return this.delegate != null && this.delegate.isLoaded();
    }

    /**
     * Does nothing if a delegate already exists, so the repeated calls in loadAd create at most
     * one. The listener set is attached before the app event listener is applied.
     */
    void createDelegate() {
        if(this.delegate == null) {
            this.delegate = this.loaderFactory.createDelegate(this.adUnitId);
            this.listeners.attach(this.delegate);
            this.applyAppEventListener();
        }
    }

    @Override
    public void pause() throws RemoteException {
        if(this.delegate != null) {
            this.delegate.pause();
        }

    }

    @Override
    public void setAdSize(AdSizeParcel adSize) throws RemoteException {
        if(this.delegate != null) {
            this.delegate.setAdSize(adSize);
        }

    }

    @Override
    public void setAppEventListener(AppEventListener appEventListener, String tag) throws RemoteException {
        this.appEventListener = appEventListener;
        this.tag = tag;
        this.applyAppEventListener();
    }

    @Override
    public boolean isReady() throws RemoteException {
        return this.delegate != null && this.delegate.isReady();
    }

    @Override
    public void resume() throws RemoteException {
        if(this.delegate != null) {
            this.delegate.resume();
        }

    }

    /**
     * Each listener setter stores its value in the shared set and, if a delegate exists,
     * re-attaches the whole set. Without a delegate the value waits until createDelegate or loadAd
     * supplies one.
     */
    @Override
    public void setAdListener(AdEventListener adListener) {
        this.listeners.adListener = adListener;
        if(this.delegate != null) {
            this.listeners.attach(this.delegate);
        }

    }

    /**
     * Intentionally empty; the user ID is ignored.
     */
    @Override
    public void setUserId(String userId) {
    }

    @Override
    public void setAdMetadataListener(AdMetadataListener adMetadataListener) throws RemoteException {
        this.listeners.metadataListener = adMetadataListener;
        if(this.delegate != null) {
            this.listeners.attach(this.delegate);
        }

    }

    @Override
    public void setAdClickListener(AdClickListener adClickListener) throws RemoteException {
        this.listeners.clickListener = adClickListener;
        if(this.delegate != null) {
            this.listeners.attach(this.delegate);
        }

    }

    /**
     * Unlike the listener setters, this one and setAdSettings create the delegate first, so the
     * setting is not dropped before a load.
     */
    @Override
    public void setImmersiveMode(boolean immerse) throws RemoteException {
        this.createDelegate();
        if(this.delegate != null) {
            this.delegate.setImmersiveMode(immerse);
        }

    }

    /**
     * A fresh delegate is forced by any of three things: no "gw" extra, a test request, or a
     * non-null location. Only when none holds is the pool consulted.
     */
    @Override
    public boolean loadAd(AdRequestParcel adRequest) throws RemoteException {
        // When the flag is on, extras are normalized before the flag checks below read them.
        if(GlobalFlags.NORMALIZE_REQUEST.get().booleanValue()) {
            AdRequestParcel.ensureExtras(adRequest);
        }

        if(!hasGwFlag(adRequest)) {
            this.createDelegate();
        }

        if(AdRequestManager.isTestRequest(adRequest)) {
            this.createDelegate();
        }

        if(adRequest.location != null) {
            this.createDelegate();
        }

        // A delegate made by an earlier call, a setter or the checks above serves the request
        // directly. Example: a request with a "gw" extra, not a test and with no location,
        // arriving before any delegate exists, goes to the pool.
        if(this.delegate != null) {
            return this.delegate.loadAd(adRequest);
        } else {
            AdRequestManager manager = Services.getAdRequestManager();
            // Only requests carrying the "_ad" extra are recorded, and recording happens before
            // the pool lookup.
            if(hasAdFlag(adRequest)) {
                manager.recordRequest(adRequest, this.adUnitId);
            }

            // Reuse a preloaded request from the pool when one is available
            AdRequestQueue.QueuedRequest request = manager.findQueued(adRequest, this.adUnitId);
            if(request != null) {
                // An entry queued with its own parcel may not have run yet. Executing it now uses
                // that parcel, or the queue's shared parcel if it has none.
                if(!request.executed) {
                    request.execute();
                }

                // The pooled loader becomes this object's delegate. The relay is handed the
                // listener set, and then the set is attached to the delegate. adRequest is not
                // passed to the loader here: the return value is the outcome of the queued load.
                this.delegate = request.loader;
                request.relay.attach(this.listeners);
                this.listeners.attach(this.delegate);
                this.applyAppEventListener();
                return request.succeeded;
            } else {
                // With no pooled entry, a fresh delegate loads this exact request.
                this.createDelegate();
                return this.delegate.loadAd(adRequest);
            }
        }
    }

    @Override
    public RemoteVideoController getVideoController() {
        throw new IllegalStateException("getVideoController not implemented for interstitials");
    }

    @Override
    public void destroy() throws RemoteException {
        if(this.delegate != null) {
            this.delegate.destroy();
        }

    }

    @Override
    public void setInAppPurchaseListener(PurchaseListener inAppPurchaseListener) throws RemoteException {
        this.listeners.purchaseListener = inAppPurchaseListener;
        if(this.delegate != null) {
            this.listeners.attach(this.delegate);
        }

    }

    @Override
    public void setAdSettings(AdSettings adSettings) throws RemoteException {
        this.createDelegate();
        if(this.delegate != null) {
            this.delegate.setAdSettings(adSettings);
        }

    }

    @Override
    public void setRewardListener(RewardListener listener) throws RemoteException {
        this.listeners.rewardListener = listener;
        if(this.delegate != null) {
            this.listeners.attach(this.delegate);
        }

    }

    @Override
    public void setDisplayListener(DisplayListener listener) throws RemoteException {
        this.listeners.displayListener = listener;
        if(this.delegate != null) {
            this.listeners.attach(this.delegate);
        }

    }

    @Override
    public String getMediationAdapterClassName() throws RemoteException {
        return this.delegate != null?this.delegate.getMediationAdapterClassName():null;
    }

    @Override
    public void recordImpression() throws RemoteException {
        if(this.delegate != null) {
            this.delegate.recordImpression();
        }

    }
}
