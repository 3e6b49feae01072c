// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** Renders a native ad into an ad web view. */
public class NativeRenderer implements Renderer {
    private final AdViewContext view;

    public NativeRenderer(AdViewContext view) {
        this.view = view;
    }
}
