/*
 * Adapts a MediatedNativeAd to the NativeAdMapper.Stub binder interface by forwarding each call to
 * the wrapped ad. Views arrive as WrappedObject values and are unwrapped with ObjectWrapper.unwrap
 * before they are passed on. Images are copied into NativeImage objects, and the video controller
 * is exposed through its delegate.
 */
package app.core;

import android.support.annotation.Keep;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@Keep
public class NativeAdWrapper extends NativeAdMapper.Stub {
    /**
     * The ad that every method delegates to. It is set once in the constructor and never replaced.
     */
    private final MediatedNativeAd nativeAd;

    public NativeAdWrapper(MediatedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public String getStore() {
        return this.nativeAd.getStore();
    }

    @Override
    public void recordImpression() {
        this.nativeAd.recordImpression();
    }

    @Override
    public String getPrice() {
        return this.nativeAd.getPrice();
    }

    @Override
    public String getHeadline() {
        return this.nativeAd.getHeadline();
    }

    @Override
    public String getBody() {
        return this.nativeAd.getBody();
    }

    @Override
    public void handleClick(WrappedObject wrappedObject) {
        // The unwrapped object is cast to View, so an object of any other type throws
        // ClassCastException here. trackView and untrackView do the same.
        this.nativeAd.handleClick((View) ObjectWrapper.unwrap(wrappedObject));
    }

    @Override
    public Bundle getExtras() {
        return this.nativeAd.getExtras();
    }

    @Override
    public List getImages() {
        List<NativeAdBase.Image> images = this.nativeAd.getImages();
        // A missing image list gives null, not an empty list, while an empty source list gives an
        // empty ArrayList.
        if (images == null) {
            return null;
        }
        List converted = new ArrayList();
        // Each image becomes a new NativeImage with the same drawable, URI and scale, kept in
        // source order.
        for (NativeAdBase.Image image : images) {
            converted.add(new NativeImage(image.getDrawable(), image.getUri(), image.getScale()));
        }
        return converted;
    }

    @Override
    public String getCallToAction() {
        return this.nativeAd.getCallToAction();
    }

    @Override
    public void trackView(WrappedObject wrappedObject) {
        this.nativeAd.trackView((View) ObjectWrapper.unwrap(wrappedObject));
    }

    @Override
    public boolean getOverrideImpressionRecording() {
        return this.nativeAd.getOverrideImpressionRecording();
    }

    @Override
    public NativeImageBinder getIcon() {
        NativeAdBase.Image icon = this.nativeAd.getIcon();
        // A missing icon gives null instead of a NativeImage.
        return icon != null ? new NativeImage(icon.getDrawable(), icon.getUri(), icon.getScale()) : null;
    }

    @Override
    public void untrackView(WrappedObject wrappedObject) {
        this.nativeAd.untrackView((View) ObjectWrapper.unwrap(wrappedObject));
    }

    @Override
    public VideoControllerBinder getVideoController() {
        // Returns null when the ad has no video controller; otherwise it returns the controller's
        // delegate binder.
        if (this.nativeAd.getVideoController() != null) {
            return this.nativeAd.getVideoController().getDelegate();
        }
        return null;
    }

    @Override
    public boolean getOverrideClickHandling() {
        return this.nativeAd.getOverrideClickHandling();
    }

    @Override
    public double getStarRating() {
        return this.nativeAd.getStarRating();
    }
}
