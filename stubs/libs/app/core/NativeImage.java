// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** A native ad image as it crosses the binder. */
public class NativeImage implements NativeImageBinder {
    public final Drawable drawable;
    public final Uri uri;
    public final double scale;

    public NativeImage(Drawable drawable, Uri uri, double scale) {
        this.drawable = drawable;
        this.uri = uri;
        this.scale = scale;
    }
}
