/*
 * Rewarded video ad front end that forwards every lifecycle and loading call to a single delegate.
 * Each delegate call runs while holding one private lock, so calls from different threads are
 * serialized. The overloads without arguments pass a null wrapped object to their wrapped-object
 * versions. The public constructor builds the delegate for a full-screen ad size. The
 * package-level constructor takes a delegate that is already built.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.reward.client.RewardedVideoAdRequestParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

@Keep
public class RewardedVideoAdProxy extends RewardedVideoAdBase {

    private final Context context;
    private final VersionInfoParcel versionInfo;
    /**
     * Private monitor that guards every call into the delegate.
     */
    private final Object lock = new Object();

    private final RewardedVideoAdDelegate delegate;

    public RewardedVideoAdProxy(Context context, AdRequestSettings requestSettings,
                                AdRequestTracker requestTracker, VersionInfoParcel versionInfo) {
        this(context, versionInfo,
                new RewardedVideoAdDelegate(context, requestSettings,
                        AdSizeParcel.fullScreenSize(), requestTracker,
                        versionInfo));
    }

    RewardedVideoAdProxy(Context context, VersionInfoParcel versionInfo, RewardedVideoAdDelegate delegate) {
        this.context = context;
        this.versionInfo = versionInfo;
        this.delegate = delegate;
    }

    @Override
    public void pause(WrappedObject wrappedObject) {
        synchronized (lock) {
            delegate.pause();
        }
    }

    @Override
    public boolean isLoaded() {
        synchronized (lock) {
            return delegate.isLoaded();
        }
    }

    /**
     * A non-null wrapped object is treated as a replacement context for the delegate. If
     * unwrapping or the cast to Context fails, the error is logged and the delegate keeps its
     * earlier context. The delegate resumes in every case, and a null unwrapped value also leaves
     * the context unchanged.
     */
    @Override
    public void resume(WrappedObject wrappedObject) {
        synchronized (lock) {
            // `resume()` passes null, so this branch only runs when a caller supplies a context.
            if (wrappedObject != null) {
                try {
                    Context updatedContext =
                            (Context) ObjectWrapper.unwrap(wrappedObject);
                    if (updatedContext != null) {
                        delegate.setContext(updatedContext);
                    }
                } catch (Exception e) {
                    DebugLogger.log("Unable to extract updated context.", e);
                }
            }
            // This call is outside the try block, so a bad context never stops the resume.
            delegate.resume();
        }
    }

    @Override
    public void resume() {
        resume((WrappedObject) null);
    }

    @Override
    public void destroy(WrappedObject wrappedObject) {
        synchronized (lock) {
            delegate.destroy();
        }
    }

    @Override
    public void show() {
        synchronized (lock) {
            delegate.show();
        }
    }

    @Override
    public void destroy() {
        destroy((WrappedObject) null);
    }

    @Override
    public void setAdListener(AdListener adListener) {
        synchronized (lock) {
            delegate.setAdListener(adListener);
        }
    }

    /**
     * The ID is not stored or forwarded. The method only logs a deprecation warning.
     */
    @Override
    public void setUserId(String userId) {
        DebugLogger.warn("RewardedVideoAd.setUserId() is deprecated. Please do not call this method.");
    }

    @Override
    public void pause() {
        pause((WrappedObject) null);
    }

    @Override
    public void loadAd(RewardedVideoAdRequestParcel adRequestParcel) {
        synchronized (lock) {
            delegate.loadAd(adRequestParcel);
        }
    }
}
