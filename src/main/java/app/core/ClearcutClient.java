package app.core;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.clearcut.LogEventParcelable;

public class ClearcutClient extends ServiceClient {
    public ClearcutClient(Context context, Looper loop, ConnectionCallbacks callback, GmsConnections.ConnectedListener listener, GmsConnections.ConnectionFailedListener new_listener) {
        // 40 is forwarded to the base constructor as its third argument.
        super(context, loop, 40, callback, listener, new_listener);
    }

    @Override
    protected String getServiceAction() {
        // The action string and the descriptor below must match the remote service exactly for
        // binding to succeed.
        return "com.google.android.gms.clearcut.service.START";
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.clearcut.internal.IClearcutLoggerService";
    }

    protected ClearcutInterface asClearcutInterface(IBinder binder) {
        return ClearcutInterface.ClearcutStub.asInterface(binder);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return asClearcutInterface(binder);
    }

    /**
     * The cast relies on getService returning what createServiceInterface built; RemoteException
     * propagates to callers.
     */
    public void logEvent(LogRequest logRequest, LogEventParcelable logEventParcelable) throws RemoteException {
        ((ClearcutInterface) getService()).logEvent(logRequest, logEventParcelable);
    }
}
