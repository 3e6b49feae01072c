/*
 * Defines the fields a native ad exposes to the app, such as icon, images, headline, body, rating
 * and call to action, plus a video controller and a listener that receives the loaded content.
 */
package app.core;

import java.util.List;

public abstract class NativeAdContent extends NativeAdBase {
    public abstract NativeAdBase.Image getIcon();

    public abstract List<NativeAdBase.Image> getImages();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getAdvertiser();

    public abstract Double getStarRating();

    public abstract CharSequence getStore();

    public abstract CharSequence getCallToAction();

    public abstract AdVideoController getVideoController();

    public interface NativeAdListener {
        void onAdLoaded(NativeAdContent content);
    }
}
