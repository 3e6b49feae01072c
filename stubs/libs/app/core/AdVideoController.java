// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** A native ad's video controller; its delegate is what crosses the binder. */
public class AdVideoController {
    private final VideoControllerBinder delegate;

    public AdVideoController(VideoControllerBinder delegate) {
        this.delegate = delegate;
    }

    public VideoControllerBinder getDelegate() {
        return delegate;
    }
}
