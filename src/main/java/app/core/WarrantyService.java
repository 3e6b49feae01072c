/*
 * Links the event client framework to a named system service. The constructor stores the context
 * in a static field, starts the handler thread, fetches the service through isReady and starts the
 * worker, in that order, because isReady reads appContext. Each event becomes an EventAdder task,
 * and one EventSubmitter worker serves every instance.
 */
package app.core;

import android.content.Context;

import com.zenreren.servicelib.Event;

public final class WarrantyService extends EventClient {

    private static Context appContext;
    /**
     * Created once under instanceLock by double-checked locking, and volatile makes the new object
     * visible to other threads. The worker stays bound to whichever instance created it.
     */
    private static volatile EventSubmitter cachedWorker = null;
    private static Object instanceLock = new Object();
    private ZenrerenService warrantyManager;

    @Override
    public final Runnable createWorker() {
        return getOrCreateWorker();
    }

    @Override
    public final boolean isReady() {
        this.warrantyManager = (ZenrerenService) appContext.getSystemService("com.zenreren.warranty");
        return true;
    }

    @Override
    public final ZenrerenService getService() {
        return warrantyManager;
    }

    private EventSubmitter getOrCreateWorker() {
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
    public final Runnable createTask(Event event) {
        return new EventAdder(appContext, event, this);
    }

    @Override
    public final Context getContext() {
        return appContext;
    }

    public WarrantyService(Context context) {
        appContext = context;
        startHandlerThread();
        isReady();
        startWorker();
    }
}
