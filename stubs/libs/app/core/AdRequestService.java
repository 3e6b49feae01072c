// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AdRequestService extends IInterface {

    abstract class Stub extends Binder implements AdRequestService {
        static final String DESCRIPTOR = "com.google.android.gms.ads.internal.request.IAdRequestService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The local object behind the binder; remote binders are not served here. */
        public static AdRequestService asInterface(IBinder binder) {
            // A remote binder gives null here; a generated AIDL stub would wrap it in a proxy.
            return binder == null ? null : (AdRequestService) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
