/*
 * Connects to the clearcut logging service through the ServiceClient base, supplying the start
 * action and interface descriptor it uses, and wraps the returned binder as a ClearcutInterface.
 * logEvent casts the base's current service object to ClearcutInterface and forwards the request
 * and event to it.
 */
package app.core;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.clearcut.LogEventParcelable;

public class ClearcutClient extends ServiceClient {
    public ClearcutClient(Context context, Looper looper, ConnectionCallbacks callbacks, GmsConnections.ConnectedListener connectedListener, GmsConnections.ConnectionFailedListener failedListener) {
        // 40 is the clearcut logger service's id.
        super(context, looper, 40, callbacks, connectedListener, failedListener);
    }

    @Override
    protected String getServiceAction() {
        return "com.google.android.gms.clearcut.service.START";
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.clearcut.internal.IClearcutLoggerService";
    }

    /**
     * Returns the typed interface; createServiceInterface delegates here and widens the result to
     * IInterface.
     */
    protected ClearcutInterface asClearcutInterface(IBinder binder) {
        return ClearcutInterface.ClearcutStub.asInterface(binder);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return asClearcutInterface(binder);
    }

    /**
     * A RemoteException from the remote call propagates to the caller unhandled.
     */
    public void logEvent(LogRequest logRequest, LogEventParcelable logEventParcelable) throws RemoteException {
        ((ClearcutInterface) getService()).logEvent(logRequest, logEventParcelable);
    }
}
