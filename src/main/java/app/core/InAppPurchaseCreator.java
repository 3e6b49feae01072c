/*
 * Obtains an in-app purchase manager from a remote creator. The constructor gives the base class a
 * class name. getRemoteCreator converts a binder into an InAppPurchaseManagerCreator through
 * asPurchaseManagerCreator. createPurchaseManager wraps the activity, asks that creator for a new
 * manager and turns the returned binder into an InAppPurchaseManager.
 */
package app.core;

import android.support.annotation.Keep;
import android.app.Activity;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.dynamic.zzg;

@Keep
public final class InAppPurchaseCreator extends zzg {
    public InAppPurchaseCreator() {
        super("com.google.android.gms.ads.InAppPurchaseManagerCreatorImpl");
    }

    /**
     * Returns null after logging when the remote call throws RemoteException or the base class
     * throws its zza exception, so callers must handle a null manager.
     */
    public final InAppPurchaseManager createPurchaseManager(Activity activity) {
        try {
            WrappedObject wrappedActivity = ObjectWrapper.wrap(activity);
            return InAppPurchaseManager.Stub.asInterface(((InAppPurchaseManagerCreator) getRemoteCreatorInstance(activity)).newInAppPurchaseManager(wrappedActivity));
        } catch (RemoteException e) {
            DebugLogger.log("Could not create remote InAppPurchaseManager.", e);
            return null;
        } catch (zzg.zza e) {
            DebugLogger.log("Could not create remote InAppPurchaseManager.", e);
            return null;
        }
    }

    protected final InAppPurchaseManagerCreator asPurchaseManagerCreator(IBinder binder) {
        return InAppPurchaseManagerCreator.Stub.asInterface(binder);
    }

    /**
     * Base-class hook; it only converts the binder through asPurchaseManagerCreator.
     */
    @Override
    protected final Object getRemoteCreator(IBinder binder) {
        return asPurchaseManagerCreator(binder);
    }
}
