// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.client;

import android.location.Location;
import android.os.Bundle;

/** An ad request: its extras (ˏ) and the location it was made at (ʽ). */
public class AdRequestParcel {
    public Bundle ˏ;
    public Location ʽ;

    public AdRequestParcel(Bundle extras, Location location) {
        this.ˏ = extras;
        this.ʽ = location;
    }

    /** Gives a request without extras an empty extras bundle. */
    public static void ॱ(AdRequestParcel request) {
        if (request.ˏ == null) {
            request.ˏ = new Bundle();
        }
    }
}
