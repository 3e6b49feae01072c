// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.client;

import android.location.Location;
import android.os.Bundle;

/** An ad request: its extras and the location it was made at. */
public class AdRequestParcel {
    public Bundle extras;
    public Location location;

    public AdRequestParcel(Bundle extras, Location location) {
        this.extras = extras;
        this.location = location;
    }

    /** Gives a request without extras an empty extras bundle. */
    public static void ensureExtras(AdRequestParcel request) {
        if (request.extras == null) {
            request.extras = new Bundle();
        }
    }
}
