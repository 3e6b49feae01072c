/*
 * Gives ServiceClient what binding needs: the intent action, the interface descriptor and a way to
 * wrap the returned binder. serviceProvider hands out the bound service only through the base
 * class's getService. Its checkConnected throws IllegalStateException while isConnected is false.
 * The account is kept for subclasses.
 */
package app.core;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.location.internal.IGoogleLocationManagerService;

/**
 * A service client bound to the fused location service. serviceProvider hands its helpers the
 * connected service.
 */
public class GmsClient extends ServiceClient {
    /** Gives the connected service, or throws while not connected. */
    public interface ServiceProvider<T extends IInterface> {
        void checkConnected();

        T getService() throws DeadObjectException;
    }

    protected final String account;

    protected final ServiceProvider<IGoogleLocationManagerService> serviceProvider =
            new ServiceProvider<IGoogleLocationManagerService>() {
                @Override
                public void checkConnected() {
                    if (!isConnected()) throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
                }

                @Override
                public IGoogleLocationManagerService getService() throws DeadObjectException {
                    // Casts the object the base class holds, which createServiceInterface built
                    // from the binder.
                    return (IGoogleLocationManagerService) GmsClient.this.getService();
                }
            };

    public GmsClient(Context context, Looper looper, GmsConnections.ConnectedListener connectedListener,
            GmsConnections.ConnectionFailedListener connectionFailedListener, String account, ConnectionCallbacks callbacks) {
        // Passes 23 and the callbacks and listeners straight to ServiceClient.
        super(context, looper, 23, callbacks, connectedListener, connectionFailedListener);
        this.account = account;
    }

    @Override
    protected String getServiceAction() {
        return "com.google.android.location.internal.GoogleLocationManagerService.START";
    }

    @Override
    protected String getServiceDescriptor() {
        return IGoogleLocationManagerService.DESCRIPTOR;
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        // asInterface returns the local object when the binder lives in this process. Otherwise it
        // returns a proxy that forwards calls over the binder.
        return IGoogleLocationManagerService.Stub.asInterface(binder);
    }
}
