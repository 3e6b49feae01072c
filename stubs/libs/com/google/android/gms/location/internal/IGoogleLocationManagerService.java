// Stand-in for the Play services fused-location service interface (no registry serves Play
// services at the version this code was built on), plus a small in-process service behind it.
// Members the code calls only.
package com.google.android.gms.location.internal;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

import app.core.IFusedLocationProviderCallback;

public interface IGoogleLocationManagerService extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";

    Location getLastLocation() throws RemoteException;

    void requestLocationUpdates(LocationRequest request, IBinder listener, IFusedLocationProviderCallback callback) throws RemoteException;

    void removeLocationUpdates(IBinder listener) throws RemoteException;

    abstract class Stub extends Binder implements IGoogleLocationManagerService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGoogleLocationManagerService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, whereas an AIDL-generated asInterface
            // wraps such a binder in a proxy.
            return local instanceof IGoogleLocationManagerService ? (IGoogleLocationManagerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The service side: keeps the listeners of each request, answers each request with a
     * success status through its callback, and sends every location it is given to them
     * (transaction 1 with the parcelled Location, one-way).
     */
    class Service extends Stub {
        private final List<IBinder> listeners = new ArrayList<>();
        private Location last;

        @Override
        public synchronized Location getLastLocation() {
            return last;
        }

        @Override
        public void requestLocationUpdates(LocationRequest request, IBinder listener, IFusedLocationProviderCallback callback) throws RemoteException {
            synchronized (this) {
                if (!listeners.contains(listener)) listeners.add(listener);
            }
            if (callback != null) {
                callback.onResult(new FusedLocationProviderResult(1, new Status(0, null, null)));
            }
        }

        @Override
        public synchronized void removeLocationUpdates(IBinder listener) {
            listeners.remove(listener);
        }

        public synchronized int listenerCount() {
            return listeners.size();
        }

        /** A new fix: kept as the last location and sent to every listener. */
        public void reportLocation(Location location) throws RemoteException {
            List<IBinder> targets;
            synchronized (this) {
                last = location;
                targets = new ArrayList<>(listeners);
            }
            for (IBinder target : targets) {
                Parcel data = Parcel.obtain();
                try {
                    location.writeToParcel(data, 0);
                    data.setDataPosition(0);
                    target.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
