// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Binder;

import com.google.android.gms.ads.internal.reward.client.RewardedVideoAdRequestParcel;

/** The binder side of a rewarded video ad. */
public abstract class RewardedVideoAdBase extends Binder {
    public abstract void loadAd(RewardedVideoAdRequestParcel request);

    public abstract boolean isLoaded();

    public abstract void show();

    public abstract void setAdListener(AdListener listener);

    public abstract void setUserId(String userId);

    public abstract void pause();

    public abstract void pause(WrappedObject context);

    public abstract void resume();

    public abstract void resume(WrappedObject context);

    public abstract void destroy();

    public abstract void destroy(WrappedObject context);
}
