// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface NativeAdViewDelegate extends IInterface {
    WrappedObject getObject(String name) throws RemoteException;

    void release() throws RemoteException;

    void putObject(String name, WrappedObject object) throws RemoteException;

    void setObject(WrappedObject object) throws RemoteException;

    abstract class Stub extends Binder implements NativeAdViewDelegate {
        static final String DESCRIPTOR = "com.google.android.gms.ads.internal.formats.INativeAdViewDelegate";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The local object behind the binder; remote binders are not served here. */
        public static NativeAdViewDelegate asInterface(IBinder binder) {
            return binder == null ? null : (NativeAdViewDelegate) binder.queryLocalInterface(DESCRIPTOR);
        }
    }

    Factory FACTORY = new Factory();

    final class Factory {
        public NativeAdViewDelegate fromBinder(IBinder binder) {
            return Stub.asInterface(binder);
        }
    }
}
