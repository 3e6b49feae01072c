package app.core;

import android.content.Context;

import com.zenreren.servicelib.Event;

/**
 * Event client whose service is looked up in the system service registry under a fixed name.
 */
public final class WarrantyService extends EventClient {

    /**
     * Static, so each new instance replaces the context that all instances and the shared worker
     * see.
     */
    private static Context appContext;
    private static EventSubmitter cachedWorker = null;
    private static Object instanceLock = new Object();
    private RemoteEventService warrantyManager;

    @Override
    protected final Runnable createWorker() {
        return getOrCreateWorker();
    }

    @Override
    protected final boolean isReady() {
        // isReady always returns true, even when this lookup yields null.
        RemoteEventService warrantyManager = (RemoteEventService) appContext.getSystemService("com.zenreren.warranty");
        this.warrantyManager = warrantyManager;
        return true;
    }

    @Override
    protected final RemoteEventService getService() {
        return warrantyManager;
    }

    private EventSubmitter getOrCreateWorker() {
        // One worker is shared by every instance. It keeps the context and instance from the call
        // that first created it.
        if (cachedWorker == null) {
            synchronized (instanceLock) {
                if (cachedWorker == null) {
                    cachedWorker = new EventSubmitter(appContext, this);
                }
            }
        }
        return cachedWorker;
    }

    @Override
    protected final Runnable createTask(Event event) {
        return null;
    }

    @Override
    public final Context getContext() {
        return appContext;
    }

    public WarrantyService(Context context) {
        // The context is stored before the handler thread starts, so getContext already returns it
        // by then.
        appContext = context;
        startHandlerThread();
    }
}
