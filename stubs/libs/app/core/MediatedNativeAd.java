// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Bundle;
import android.view.View;

import java.util.List;

/** A native app-install ad a mediation adapter loaded. */
public abstract class MediatedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract List<NativeAdBase.Image> getImages();

    public abstract NativeAdBase.Image getIcon();

    public abstract String getCallToAction();

    public abstract double getStarRating();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract Bundle getExtras();

    public abstract AdVideoController getVideoController();

    public abstract boolean getOverrideImpressionRecording();

    public abstract boolean getOverrideClickHandling();

    public abstract void recordImpression();

    public abstract void handleClick(View view);

    public abstract void trackView(View view);

    public abstract void untrackView(View view);
}
