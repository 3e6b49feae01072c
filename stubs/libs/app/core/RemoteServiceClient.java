// Stand-in for part of Play services (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * A client of a service bound by its action: connect() binds it, and getRemoteService() gives the
 * service interface while bound.
 */
public abstract class RemoteServiceClient {
    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final ConnectionFailedListener connectionFailedListener;
    private IInterface service;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = createServiceInterface(binder);
            if (connectionCallbacks != null) {
                connectionCallbacks.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (connectionCallbacks != null) {
                connectionCallbacks.onConnectionSuspended(1);
            }
        }
    };

    protected RemoteServiceClient(Context context, Looper looper, int serviceId, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener, Object settings) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    protected abstract String getServiceDescriptor();

    protected abstract String getServiceAction();

    protected abstract IInterface createServiceInterface(IBinder binder);

    /** Binds the service; without one on the device the failure listener is told. */
    public void connect() {
        Intent intent = new Intent(getServiceAction()).setPackage(context.getPackageName());
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE) && connectionFailedListener != null) {
            connectionFailedListener.onConnectionFailed(1);
        }
    }

    public void disconnect() {
        if (service != null) {
            service = null;
            context.unbindService(connection);
        }
    }

    protected IInterface getRemoteService() throws DeadObjectException {
        if (service == null || !service.asBinder().isBinderAlive()) {
            throw new DeadObjectException();
        }
        return service;
    }

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface ConnectionFailedListener {
        void onConnectionFailed(int errorCode);
    }
}
