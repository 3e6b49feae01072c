// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** The SDK's settings (see Flag). */
public final class GlobalFlags {
    public static final Flag debugFlag = new Flag("debug", false);
    /** Fills in an empty extras bundle of each interstitial request before it is read. */
    public static final Flag NORMALIZE_REQUEST = new Flag("normalize_request", true);
    public static final Flag MEASURED_RENDERER_ENABLED = new Flag("measured_renderer", true);
    public static final Flag FULL_SCREEN_RENDERER_ENABLED = new Flag("full_screen_renderer", true);

    private GlobalFlags() {
    }
}
