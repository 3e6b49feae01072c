/*
 * Keeps a first-in, first-out list of ad loads for one ad unit, so loads can start before a caller
 * claims one. Each queued load gets its own delegate from the factory, with a relay bound to it. A
 * load without its own parcel falls back to the queue's shared request parcel, which dequeue may
 * replace before handing out the oldest entry. Loads added with only a factory start at once;
 * loads given their own parcel wait for runAll or an explicit execute.
 */
package app.core;

import android.support.annotation.Keep;
import com.google.android.gms.ads.internal.client.AdRequestParcel;

import java.util.LinkedList;

@Keep
class AdRequestQueue {
    private final String adUnitId;
    private final int capacity;
    private boolean started;
    private final LinkedList<QueuedRequest> requests;
    private AdRequestParcel requestParcel;

    AdRequestQueue(AdRequestParcel initialRequest, String adUnitId, int capacity) {
        Checks.checkNotNull(initialRequest);
        Checks.checkNotNull((Object)adUnitId);
        this.requests = new LinkedList<>();
        this.requestParcel = initialRequest;
        this.adUnitId = adUnitId;
        this.capacity = capacity;
    }

    void start() {
        this.started = true;
    }

    boolean isStarted() {
        return this.started;
    }

    int getCapacity() {
        return this.capacity;
    }

    void enqueue(AdManagerFactory factory) {
        QueuedRequest req = new QueuedRequest(factory);
        this.requests.add(req);
        req.execute();
    }

    void enqueue(AdManagerFactory factory, AdRequestParcel req) {
        QueuedRequest qr = new QueuedRequest(factory, req);
        this.requests.add(qr);
    }

    AdRequestParcel getRequestParcel() {
        return this.requestParcel;
    }

    String getAdUnitId() {
        return this.adUnitId;
    }

    /**
     * Removes and returns the head entry. LinkedList.remove throws NoSuchElementException on an
     * empty list, so check getSize first. A null argument leaves the shared parcel as it was.
     */
    QueuedRequest dequeue(AdRequestParcel requestParcel) {
        if(requestParcel != null) {
            this.requestParcel = requestParcel;
        }

        return this.requests.remove();
    }

    int getSize() {
        return this.requests.size();
    }

    /**
     * Counts entries whose load has been started, whether or not loadAd reported success.
     */
    int countReady() {
        int count = 0;
        for (QueuedRequest request : this.requests) {
            if(request.executed) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Calling this again is harmless because execute skips entries that have already run, so each
     * load starts at most once.
     */
    void runAll() {
        for (QueuedRequest request : this.requests) {
            request.execute();
        }

    }

    class QueuedRequest {
        AdManagerDelegate loader;
        boolean executed;
        ListenerRelay relay;
        boolean succeeded;
        AdRequestParcel parcel;
        long timestamp;

        QueuedRequest(AdManagerFactory factory, AdRequestParcel parcel) {
            this(factory);
            this.parcel = parcel;
        }

        QueuedRequest(AdManagerFactory factory) {
            this.loader = factory.createDelegate(AdRequestQueue.this.adUnitId);
            this.relay = new ListenerRelay();
            this.relay.bindLoader(this.loader);
        }

        /**
         * The clock is read after loadAd returns, so timestamp marks when the load call finished.
         */
        void execute() {
            if(!this.executed) {
                // A request of its own takes precedence over the queue's shared request
                AdRequestParcel req = this.parcel != null?this.parcel:AdRequestQueue.this.requestParcel;
                req = AdRequestManager.buildParcel(req);
                this.succeeded = this.loader.loadAd(req);
                this.executed = true;
                this.timestamp = Services.getClock().nowNanos();
            }

        }
    }
}
