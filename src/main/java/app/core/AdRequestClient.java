/*
 * Connects to a remote ad request service by filling in the hooks of RemoteServiceClient: the
 * intent action used to find the service, the interface descriptor it must match, and how the
 * returned binder becomes an AdRequestService. Callers reach the bound service through getService.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

@Keep
public class AdRequestClient extends RemoteServiceClient {
    final int apiVersion;

    public AdRequestClient(Context context, Looper looper, RemoteServiceClient.ConnectionCallbacks connectionCallbacks, RemoteServiceClient.ConnectionFailedListener connectionFailedListener, int apiVersion) {
        super(context, looper, 8, connectionCallbacks, connectionFailedListener, null);
        this.apiVersion = apiVersion;
    }

    public AdRequestService getService() throws DeadObjectException {
        // The cast holds because createServiceInterface always wraps the binder as an
        // AdRequestService.
        return (AdRequestService) super.getRemoteService();
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.ads.internal.request.IAdRequestService";
    }

    @Override
    protected String getServiceAction() {
        return "com.google.android.gms.ads.service.START";
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return toAdRequestService(binder);
    }

    protected AdRequestService toAdRequestService(IBinder binder) {
        return AdRequestService.Stub.asInterface(binder);
    }
}
