// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The mobile-ads settings binder interface. */
public interface MobileAdsSettingManager extends IInterface {
    void initialize() throws RemoteException;

    void handleObject(WrappedObject object, String name) throws RemoteException;

    void setAppMuted(boolean appMuted) throws RemoteException;

    void setAppVolume(float appVolume) throws RemoteException;

    void setApplicationCode(String applicationCode) throws RemoteException;

    abstract class Stub extends Binder implements MobileAdsSettingManager {
        static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IMobileAdsSettingManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
