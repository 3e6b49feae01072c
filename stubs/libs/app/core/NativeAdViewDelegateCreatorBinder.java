// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Creates native-ad view delegates. */
public interface NativeAdViewDelegateCreatorBinder extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator";
    Binder BINDER = new Binder();

    IBinder newNativeAdViewDelegate(WrappedObject context, WrappedObject first, WrappedObject second, int version) throws RemoteException;

    final class Binder {
        /** The local creator behind the binder; remote binders are not served here. */
        public NativeAdViewDelegateCreatorBinder asInterface(IBinder binder) {
            return binder == null ? null : (NativeAdViewDelegateCreatorBinder) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
