// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.reward.client.RewardedVideoAdRequestParcel;
import com.google.android.gms.ads.internal.reward.mediation.client.RewardItemParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import org.json.JSONObject;


/**
 * Loads a rewarded video from the ad server (on a background thread, the listener told on the
 * main thread) and plays it: opened, started, completed, rewarded with the ad's reward, ended,
 * closed. This SDK part has no video player, so playing runs through at once.
 */
public class RewardedVideoAdDelegate {
    private Context context;
    private final AdSizeParcel adSize;
    private AdListener listener;
    private volatile JSONObject ad;
    private volatile boolean loading;
    private boolean paused;
    private boolean destroyed;

    public RewardedVideoAdDelegate(Context context, AdRequestSettings settings, AdSizeParcel adSize, AdRequestTracker tracker, VersionInfoParcel versionInfo) {
        this.context = context;
        this.adSize = adSize;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final RewardedVideoAdRequestParcel request) {
        if (destroyed || loading) {
            return;
        }
        loading = true;
        AdServerClient.fetchAsync(request.adUnitId, "rewarded", new AdServerClient.LoadCallback() {
            @Override
            public void onLoadFinished(JSONObject loaded, int errorCode) {
                loading = false;
                if (destroyed) {
                    return;
                }
                ad = loaded;
                if (listener == null) {
                    return;
                }
                if (loaded != null) {
                    listener.onAdEvent(ObjectWrapper.wrap(RewardedVideoAdDelegate.this));
                } else {
                    listener.onAdError(ObjectWrapper.wrap(RewardedVideoAdDelegate.this), errorCode);
                }
            }
        });
    }

    public boolean isLoaded() {
        return ad != null && !destroyed;
    }

    public void show() {
        JSONObject shown = ad;
        if (shown == null || destroyed || paused) {
            DebugLogger.warn("The rewarded video has not loaded.");
            return;
        }
        ad = null;
        if (listener == null) {
            return;
        }
        WrappedObject self = ObjectWrapper.wrap(this);
        listener.onAdOpened(self);
        listener.onVideoStarted(self);
        listener.onVideoCompleted(self);
        listener.onRewarded(self, new RewardItemParcel(shown.optString("reward_type"), shown.optInt("reward_amount")));
        listener.onVideoEnded(self);
        listener.onAdClosed(self);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        listener = null;
    }
}
