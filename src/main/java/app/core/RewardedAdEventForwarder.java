/*
 * Receives rewarded-ad callbacks from the base class and passes each one on to one of three
 * optional listeners. Lifecycle and reward callbacks go to the reward listener given at
 * construction, video failure and end go to the video listener, and adapter events and errors go
 * to the mediation listener. The video and mediation listeners are attached later through setters.
 * Every callback checks its target for null first, so an event that arrives before its listener is
 * set, or while it is null, is dropped without error.
 */
package app.core;

import android.support.annotation.Keep;
import com.google.android.gms.ads.internal.reward.mediation.client.RewardItemParcel;

@Keep
public class RewardedAdEventForwarder extends RewardedAdEventBase {

    /**
     * The listener fields are volatile so that a listener set on one thread is seen by callbacks
     * running on another thread.
     */
    private volatile RewardedAdListener rewardListener;
    private volatile VideoEventListener videoListener;
    private volatile MediationEventListener mediationListener;

    public RewardedAdEventForwarder(RewardedAdListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /**
     * The wrapped source object is ignored. Only the error code reaches the video listener.
     */
    @Override
    public void onVideoFailed(WrappedObject wrappedObject, int code) {
        if (videoListener != null) {
            videoListener.onVideoFailed(code);
        }
    }

    @Override
    public void onVideoCompleted(WrappedObject wrappedObject) {
        if (rewardListener != null) {
            rewardListener.onVideoCompleted();
        }
    }

    @Override
    public void onRewarded(WrappedObject wrappedObject, RewardItemParcel rewardItemParcel) {
        if (rewardListener != null) {
            rewardListener.onRewarded(rewardItemParcel);
        }
    }

    @Override
    public void onAdLeftApplication(WrappedObject wrappedObject) {
        if (rewardListener != null) {
            rewardListener.onAdLeftApplication();
        }
    }

    @Override
    public void onVideoEnded(WrappedObject wrappedObject) {
        if (videoListener != null) {
            videoListener.onVideoEnded();
        }
    }

    @Override
    public void onAdClosed(WrappedObject wrappedObject) {
        if (rewardListener != null) {
            rewardListener.onAdClosed();
        }
    }

    public void setMediationListener(MediationEventListener mediationListener) {
        this.mediationListener = mediationListener;
    }

    @Override
    public void onAdOpened(WrappedObject wrappedObject) {
        if (rewardListener != null) {
            rewardListener.onAdOpened();
        }
    }

    @Override
    public void onAdError(WrappedObject wrappedObject, int errorCode) {
        if (mediationListener != null) {
            mediationListener.onAdError(ObjectWrapper.unwrap(wrappedObject).getClass().getName(), errorCode);
        }
    }

    @Override
    public void onAdEvent(WrappedObject wrappedObject) {
        if (mediationListener != null) {
            mediationListener.onAdEvent(ObjectWrapper.unwrap(wrappedObject).getClass().getName());
        }
    }

    public void setVideoListener(VideoEventListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void onVideoStarted(WrappedObject wrappedObject) {
        if (rewardListener != null) {
            rewardListener.onVideoStarted();
        }
    }
}
