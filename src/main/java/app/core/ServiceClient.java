/*
 * Binds to a service in the Google Play services package and holds the interface built from its
 * binder. Subclasses supply the intent action and turn the binder into an interface. connect()
 * starts the bind, and the ServiceConnection callbacks set or clear the shared service field under
 * the instance lock while telling the listeners of connection, suspension or failure. disconnect()
 * clears that state and unbinds. getService() works only between a connection and a disconnect.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * A client of a services binder: binds to the service that answers getServiceAction() in the
 * services package, turns its binder into the service interface and tells its listeners.
 */
public abstract class ServiceClient implements GoogleApi.Client {
    /**
     * The bind intent is limited to this package, so only a service in it can answer the action.
     */
    public static final String SERVICES_PACKAGE = "com.google.android.gms";

    protected final Context context;
    protected final Looper looper;
    protected final int serviceId;
    private final ConnectionCallbacks callbacks;
    private final GmsConnections.ConnectedListener connectedListener;
    private final GmsConnections.ConnectionFailedListener failedListener;
    /**
     * The connected interface, or null while not connected. Writes and the synchronized getters
     * hold this instance's lock.
     */
    private IInterface service;
    /**
     * The connection handed to a successful bindService, kept so disconnect can unbind it. It is
     * null before that and after disconnect.
     */
    private ServiceConnection connection;

    protected ServiceClient(Context context, Looper looper, int serviceId, ConnectionCallbacks callbacks,
            GmsConnections.ConnectedListener connectedListener, GmsConnections.ConnectionFailedListener failedListener) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
        this.callbacks = callbacks;
        this.connectedListener = connectedListener;
        this.failedListener = failedListener;
    }

    protected abstract String getServiceAction();

    protected abstract String getServiceDescriptor();

    /**
     * Returning null here is reported like a missing service.
     */
    protected abstract IInterface createServiceInterface(IBinder binder);

    public void connect() {
        final ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                synchronized (ServiceClient.this) {
                    // A null binder, or a null interface from the subclass, ends in a
                    // SERVICE_MISSING failure, and neither the callbacks nor the connected
                    // listener hear of it.
                    service = binder == null ? null : createServiceInterface(binder);
                }
                if (service == null) {
                    if (failedListener != null) failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    return;
                }
                // The ConnectionCallbacks are told first, then the connected listener with a null
                // hint bundle.
                if (callbacks != null) callbacks.onServiceConnected();
                if (connectedListener != null) connectedListener.onConnected(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (ServiceClient.this) {
                    service = null;
                }
                if (callbacks != null) callbacks.onServiceDisconnected();
                // The suspension is reported with cause 1. The binding itself stays in place, so
                // the platform can deliver onServiceConnected again later.
                if (connectedListener != null) connectedListener.onConnectionSuspended(1);
            }
        };
        Intent intent = new Intent(getServiceAction()).setPackage(SERVICES_PACKAGE);
        // When bindService returns false no connection is stored, so a later disconnect has
        // nothing to unbind.
        if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            connection = conn;
        } else if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public synchronized boolean isConnected() {
        return service != null;
    }

    public void disconnect() {
        ServiceConnection conn;
        // The connection is taken out under the lock and unbound after it is released, so the lock
        // is not held across the system call. A second disconnect finds null and does nothing.
        synchronized (this) {
            service = null;
            conn = connection;
            connection = null;
        }
        if (conn != null) context.unbindService(conn);
    }

    /** The connected service interface; throws while not connected, or when the service's process has died. */
    public synchronized IInterface getService() throws DeadObjectException {
        if (service == null) throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        // Checked on every call: a binder whose process has died throws here even while service is
        // still set.
        if (!service.asBinder().isBinderAlive()) throw new DeadObjectException();
        return service;
    }
}
