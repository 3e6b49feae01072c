/*
 * Keeps one binder transport per location listener and passes it to the location service, which
 * sends fixes back through it; each fix is then posted to the listener's looper. The transports
 * map is shared by the request, remove and clean-up calls, and it is only touched under its own
 * lock. A connection check comes before the last-location and request calls.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.internal.IGoogleLocationManagerService;

import java.util.HashMap;
import java.util.Map;

/**
 * Location calls of the location client: each listener gets a binder transport the service sends
 * its fixes to, delivered on the looper the listener asked for.
 */
public class LocationHelper {
    private final Context context;
    private final GmsClient.ServiceProvider<IGoogleLocationManagerService> serviceProvider;
    /**
     * Keyed by listener, so a second request with the same listener reuses its transport instead
     * of registering another binder.
     */
    private final Map<LocationListener, ListenerTransport> transports = new HashMap<>();

    public LocationHelper(Context context, GmsClient.ServiceProvider<IGoogleLocationManagerService> serviceProvider) {
        this.context = context;
        this.serviceProvider = serviceProvider;
    }

    public Location getLastLocation() {
        serviceProvider.checkConnected();
        try {
            // A failed remote call reaches the caller as an unchecked IllegalStateException that
            // wraps the RemoteException.
            return serviceProvider.getService().getLastLocation();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper,
            IFusedLocationProviderCallback callback) throws RemoteException {
        serviceProvider.checkConnected();
        ListenerTransport transport;
        synchronized (transports) {
            transport = transports.get(listener);
            if (transport == null) {
                // The looper is fixed when the transport is first made. A later request for the
                // same listener with another looper still delivers on the first one, and a null
                // looper means the main looper.
                transport = new ListenerTransport(listener, looper != null ? looper : Looper.getMainLooper());
                transports.put(listener, transport);
            }
        }
        // Runs outside the lock; the service gets the same transport object for every request from
        // this listener.
        serviceProvider.getService().requestLocationUpdates(request, transport, callback);
    }

    public void removeAllListeners() throws RemoteException {
        synchronized (transports) {
            for (ListenerTransport transport : transports.values()) {
                // The remote calls run while the lock is held; if one throws, the loop stops and
                // the map is not cleared.
                serviceProvider.getService().removeLocationUpdates(transport);
            }
            transports.clear();
        }
    }

    public void cleanUp() {
        synchronized (transports) {
            // Only forgets the transports; nothing is sent to the service.
            transports.clear();
        }
    }

    /** Receives transaction 1 (a parcelled Location) and posts it to the listener. */
    static final class ListenerTransport extends Binder {
        private final LocationListener listener;
        private final Handler handler;

        ListenerTransport(LocationListener listener, Looper looper) {
            this.listener = listener;
            this.handler = new Handler(looper);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) return super.onTransact(code, data, reply, flags);
            // The Location is read from the parcel on the binder thread before the transaction
            // ends, and only the finished object goes to the handler.
            final Location location = Location.CREATOR.createFromParcel(data);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(location);
                }
            });
            // Reports code 1 as handled without writing a reply.
            return true;
        }
    }
}
