// Stand-in for part of Play services (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IInterface;
import android.os.Looper;

/**
 * The services client base under the name and constructor AdRequestClient uses: ServiceClient
 * binds the service; getRemoteService() gives its interface while bound.
 */
public abstract class RemoteServiceClient extends ServiceClient {
    protected RemoteServiceClient(Context context, Looper looper, int serviceId, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener, Object settings) {
        super(context, looper, serviceId, null, connectionCallbacks, connectionFailedListener);
    }

    protected IInterface getRemoteService() throws DeadObjectException {
        return super.getService();
    }

    public interface ConnectionCallbacks extends GmsConnections.ConnectedListener {
    }

    public interface ConnectionFailedListener extends GmsConnections.ConnectionFailedListener {
    }
}
