/*
 * Runs AdMapper.map on a stored Ad when used as a Callable, and offers a static check that the
 * context's theme defines colorPrimary, throwing IllegalArgumentException if it does not.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;

import cm.aptoide.pt.aptoidesdk.Ad;

import java.util.concurrent.Callable;

public final class AdCallable implements Callable
{
    /**
     * Holds one attribute, so index 0 in the check is colorPrimary.
     */
    private static final int[] themeAttrs;
    private Ad ad;
    
    AdCallable() {
    }
    
    public static void checkAppCompatTheme(final Context context) {
        final TypedArray attributes = context.obtainStyledAttributes(AdCallable.themeAttrs);
        // Read before recycle, since a TypedArray must not be used once recycled.
        final boolean missing = !attributes.hasValue(0);
        if (attributes != null) {
            attributes.recycle();
        }
        if (missing) {
            throw new IllegalArgumentException("You need to use a Theme.AppCompat theme (or descendant) with the design library.");
        }
    }
    
    public AdCallable(final Ad ad) {
        this.ad = ad;
    }
    
    @Override
    public final Object call() throws Exception {
        return AdMapper.map(this.ad);
    }
    
    static {
        themeAttrs = new int[] { android.support.v7.appcompat.R.attr.colorPrimary };
    }
}
