/*
 * Defines the Binder IPC contract that delivers a FusedLocationProviderResult to a callback, under
 * one descriptor string used on both sides. The stub handles transaction code 1: it checks the
 * descriptor, reads a presence flag and then the result, and calls onResult. asInterface returns
 * the local object when the binder is in the same process and otherwise wraps it in a proxy. The
 * proxy's onResult writes the same token, flag and result and sends them one-way.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.internal.FusedLocationProviderResult;

public interface IFusedLocationProviderCallback extends IInterface {

    void onResult(FusedLocationProviderResult fusedLocationProviderResult) throws RemoteException;

    /**
     * Subclasses implement onResult. Attaching the interface in the constructor lets
     * queryLocalInterface on this binder find the same object.
     */
    abstract class FusedLocationProviderCallbackStub extends Binder implements IFusedLocationProviderCallback {

        public FusedLocationProviderCallbackStub() {
            this.attachInterface(this, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
        }

        public static IFusedLocationProviderCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
                // A same-process caller gets the object itself and calls onResult directly, with
                // no parceling.
                return localInterface != null && localInterface instanceof IFusedLocationProviderCallback ?
                        (IFusedLocationProviderCallback) localInterface :
                        new IFusedLocationProviderCallback.FusedLocationProviderCallbackStub.FusedLocationProviderCallbackProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
                    FusedLocationProviderResult result;
                    // The int 1 or 0 written by the proxy marks whether a result follows, so a
                    // null result survives the round trip.
                    if (0 != data.readInt()) {
                        result = FusedLocationProviderResult.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }

                    this.onResult(result);
                    return true;
                // Answers the framework's query for this binder's descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Used for binders in another process; each call marshals its argument into a fresh
         * parcel.
         */
        static class FusedLocationProviderCallbackProxy implements IFusedLocationProviderCallback {

            private IBinder remote;

            FusedLocationProviderCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(FusedLocationProviderResult result) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // The caller does not wait for the callee, so no reply parcel is passed.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled even when transact throws, returning the parcel to the pool.
                    data.recycle();
                }

            }
        }
    }

}
