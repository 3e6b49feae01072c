/*
 * Carries a LocationSettingsResult across Binder to a callback. A stub unmarshals transaction 1
 * and calls onResult, and a proxy marshals the result and sends it one-way. asInterface chooses
 * between the local object and a proxy.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationSettingsResult;

public interface ISettingsCallbacks extends IInterface {

    void onResult(LocationSettingsResult result) throws RemoteException;

    /**
     * The constructor registers this object under the descriptor, which the queryLocalInterface
     * lookup in asInterface relies on to return it without a proxy.
     */
    abstract class SettingsCallbacksStub extends Binder implements ISettingsCallbacks {

        public SettingsCallbacksStub() {
            this.attachInterface(this, "com.google.android.gms.location.internal.ISettingsCallbacks");
        }

        public static ISettingsCallbacks asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.internal.ISettingsCallbacks");
                return localInterface != null && localInterface instanceof ISettingsCallbacks ? (ISettingsCallbacks) localInterface :
                        new ISettingsCallbacks.SettingsCallbacksStub.SettingsCallbacksProxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Throws SecurityException if the caller's token does not match the
                    // descriptor, rejecting parcels meant for another interface.
                    data.enforceInterface("com.google.android.gms.location.internal.ISettingsCallbacks");
                    LocationSettingsResult result;
                    // A nonzero flag means a LocationSettingsResult follows; zero passes null to
                    // onResult.
                    if (0 != data.readInt()) {
                        result = LocationSettingsResult.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }

                    this.onResult(result);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.google.android.gms.location.internal.ISettingsCallbacks");
                    return true;
                default:
                    // Other codes fall through to Binder's default handling, which returns false
                    // for unknown codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds the remote binder for a cross-process callback; asBinder returns it so the proxy
         * can be passed back over Binder.
         */
        static class SettingsCallbacksProxy implements ISettingsCallbacks {

            private IBinder remote;

            SettingsCallbacksProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(LocationSettingsResult result) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.google.android.gms.location.internal.ISettingsCallbacks");
                    // This flag must match the read in onTransact, or the stub would misparse the
                    // parcel.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // The call is one-way, so no reply is expected and none is read.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }
        }
    }

}
