// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.client;

/** An ad's size: width and height in pixels, or full screen. */
public class AdSizeParcel {
    public boolean isFullScreen;
    public int widthPixels;
    public int heightPixels;

    public AdSizeParcel() {
    }

    public AdSizeParcel(int width, int height, boolean fullScreen) {
        this.widthPixels = width;
        this.heightPixels = height;
        this.isFullScreen = fullScreen;
    }

    /** The size of a full-screen ad. */
    public static AdSizeParcel fullScreenSize() {
        return new AdSizeParcel(0, 0, true);
    }
}
