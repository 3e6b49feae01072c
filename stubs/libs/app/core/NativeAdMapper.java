// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Binder;
import android.os.Bundle;

import java.util.List;

/** The binder side of a mediated native app-install ad. */
public interface NativeAdMapper {
    String getHeadline();

    String getBody();

    List getImages();

    NativeImageBinder getIcon();

    String getCallToAction();

    double getStarRating();

    String getStore();

    String getPrice();

    Bundle getExtras();

    VideoControllerBinder getVideoController();

    boolean getOverrideImpressionRecording();

    boolean getOverrideClickHandling();

    void recordImpression();

    void handleClick(WrappedObject view);

    void trackView(WrappedObject view);

    void untrackView(WrappedObject view);

    abstract class Stub extends Binder implements NativeAdMapper {
    }
}
