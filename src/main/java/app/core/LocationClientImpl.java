/*
 * Location client built on GmsClient that hands location work to a LocationHelper created over the
 * client's service provider. Requests and disconnect synchronize on the helper, so listener
 * cleanup cannot interleave with a registration in progress. getLastLocation takes no lock.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

public class LocationClientImpl extends GmsClient {
    private final LocationHelper locationHelper;

    public LocationClientImpl(Context context, Looper looper, GmsConnections.ConnectedListener connectedListener, GmsConnections.ConnectionFailedListener connectionFailedListener, String account, ConnectionCallbacks callbacks) {
        super(context, looper, connectedListener, connectionFailedListener, account, callbacks);
        this.locationHelper = new LocationHelper(context, this.serviceProvider);
    }


    @Override
    public void disconnect() {
        synchronized (this.locationHelper) {
            // Cleanup runs only while connected. A failure is logged, and super.disconnect() still
            // runs.
            if (this.isConnected()) {
                try {
                    this.locationHelper.removeAllListeners();
                    this.locationHelper.cleanUp();
                } catch (Exception e) {
                    Log.e("LocationClientImpl", "Client disconnected before listeners could be cleaned up", e);
                }
            }

            super.disconnect();
        }
    }

    public Location getLastLocation() {
        return this.locationHelper.getLastLocation();
    }

    /**
     * Holds the helper's lock, so a registration waits for any disconnect that is already cleaning
     * up.
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper, IFusedLocationProviderCallback callback) throws RemoteException {
        synchronized (this.locationHelper) {
            this.locationHelper.requestLocationUpdates(request, listener, looper, callback);
        }
    }

}
