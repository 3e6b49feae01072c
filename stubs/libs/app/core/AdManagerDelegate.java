// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.client.VideoOptionsParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import org.json.JSONObject;


/**
 * The interstitial ad manager of one ad unit: loadAd asks the ad server on a background thread
 * and tells the listeners on the main thread; showInterstitial opens the loaded ad once.
 */
public class AdManagerDelegate extends RemoteAdManager.Stub {
    private final Context context;
    private final String adUnitId;
    private final Clock clock;
    private AdEventListener adListener;
    private AdMetadataListener metadataListener;
    private AdClickListener clickListener;
    private PurchaseListener purchaseListener;
    private RewardListener rewardListener;
    private DisplayListener displayListener;
    private AppEventListener appEventListener;
    private AdSettings adSettings;
    private AdSizeParcel adSize = AdSizeParcel.fullScreenSize();
    private volatile boolean loading;
    private volatile JSONObject ad;
    private boolean shown;
    private boolean paused;
    private boolean destroyed;
    private boolean immersive;
    private int impressions;
    private long loadedAtMillis;

    AdManagerDelegate(Context context, String adUnitId, Clock clock, VersionInfoParcel versionInfo, AdDependencies dependencies) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.clock = clock;
    }

    @Override
    public boolean loadAd(AdRequestParcel request) {
        if (destroyed || loading) {
            return false;
        }
        loading = true;
        AdServerClient.fetchAsync(adUnitId, "interstitial", new AdServerClient.LoadCallback() {
            @Override
            public void onLoadFinished(JSONObject loaded, int errorCode) {
                AdManagerDelegate.this.onLoadFinished(loaded, errorCode);
            }
        });
        return true;
    }

    private void onLoadFinished(JSONObject loaded, int errorCode) {
        loading = false;
        if (destroyed) {
            return;
        }
        if (loaded == null) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(errorCode);
            }
            return;
        }
        ad = loaded;
        shown = false;
        loadedAtMillis = clock.nowMillis();
        if (adListener != null) {
            adListener.onAdLoaded();
        }
        if (metadataListener != null) {
            metadataListener.onAdMetadataChanged();
        }
    }

    @Override
    public void showInterstitial() {
        if (ad == null || shown || destroyed) {
            DebugLogger.warn("The interstitial has not loaded.");
            return;
        }
        shown = true;
        impressions++;
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    @Override
    public boolean isLoaded() {
        return ad != null && !shown && !destroyed;
    }

    @Override
    public boolean isReady() {
        return isLoaded() && !paused;
    }

    @Override
    public WrappedObject getInfo() {
        return ad == null ? null : ObjectWrapper.wrap(ad);
    }

    @Override
    public void pingManualTrackingUrl() {
        if (ad == null) {
            DebugLogger.warn("No ad to ping a tracking URL for.");
        }
    }

    @Override
    public AdSizeParcel getAdSize() {
        return adSize;
    }

    @Override
    public void setAdSize(AdSizeParcel adSize) {
        this.adSize = adSize;
    }

    @Override
    public void setVideoOptions(VideoOptionsParcel options) {
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void destroy() {
        destroyed = true;
        ad = null;
    }

    @Override
    public void setAppEventListener(AppEventListener listener, String tag) {
        this.appEventListener = listener;
    }

    @Override
    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }

    @Override
    public void setUserId(String userId) {
    }

    @Override
    public void setAdMetadataListener(AdMetadataListener listener) {
        this.metadataListener = listener;
    }

    @Override
    public void setAdClickListener(AdClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setImmersiveMode(boolean immersive) {
        this.immersive = immersive;
    }

    @Override
    public RemoteVideoController getVideoController() {
        return null;
    }

    @Override
    public void setInAppPurchaseListener(PurchaseListener listener) {
        this.purchaseListener = listener;
    }

    @Override
    public void setAdSettings(AdSettings settings) {
        this.adSettings = settings;
    }

    @Override
    public void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public void setDisplayListener(DisplayListener listener) {
        this.displayListener = listener;
    }

    /** Ads here come straight from the ad server, through no mediation adapter. */
    @Override
    public String getMediationAdapterClassName() {
        return null;
    }

    @Override
    public void recordImpression() {
        if (ad != null) {
            impressions++;
        }
    }
}
