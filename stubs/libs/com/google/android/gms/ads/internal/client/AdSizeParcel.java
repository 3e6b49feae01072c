// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.client;

/** An ad's size: width ʼ and height ˎ in pixels, or full screen (ˏ). */
public class AdSizeParcel {
    public boolean ˏ;
    public int ʼ;
    public int ˎ;

    public AdSizeParcel() {
    }

    public AdSizeParcel(int width, int height, boolean fullScreen) {
        this.ʼ = width;
        this.ˎ = height;
        this.ˏ = fullScreen;
    }

    /** The size of a full-screen ad. */
    public static AdSizeParcel ˎ() {
        return new AdSizeParcel(0, 0, true);
    }
}
