// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import com.google.android.gms.ads.internal.reward.mediation.client.RewardItemParcel;

/** A rewarded video's events, each with the wrapped adapter that raised it. */
public interface AdListener {
    void onAdEvent(WrappedObject adapter);

    void onAdError(WrappedObject adapter, int errorCode);

    void onAdOpened(WrappedObject adapter);

    void onVideoStarted(WrappedObject adapter);

    void onVideoCompleted(WrappedObject adapter);

    void onVideoEnded(WrappedObject adapter);

    void onVideoFailed(WrappedObject adapter, int errorCode);

    void onRewarded(WrappedObject adapter, RewardItemParcel reward);

    void onAdLeftApplication(WrappedObject adapter);

    void onAdClosed(WrappedObject adapter);
}
