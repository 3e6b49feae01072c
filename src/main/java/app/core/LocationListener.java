/*
 * Callback interface for location fixes, called once for each fix received.
 */
package app.core;

import android.location.Location;

/** Receives location updates. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
