// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AdEventCallback extends IInterface {
    void onEvent() throws RemoteException;

    abstract class Stub extends Binder implements AdEventCallback {
        static final String DESCRIPTOR = "com.google.android.gms.ads.internal.IAdEventCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The local object behind the binder; remote binders are not served here. */
        public static AdEventCallback asInterface(IBinder binder) {
            return binder == null ? null : (AdEventCallback) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
