/*
 * Callbacks for a rewarded video ad's lifecycle, its playback and the granted reward.
 */
package app.core;

import com.google.android.gms.ads.internal.reward.mediation.client.RewardItemParcel;

public interface RewardedAdListener {

    void onAdClosed();

    void onAdOpened();

    void onAdLeftApplication();

    void onVideoStarted();

    void onRewarded(RewardItemParcel rewardItem);

    void onVideoCompleted();
}
