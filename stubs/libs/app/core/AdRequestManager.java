// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Bundle;

import com.google.android.gms.ads.internal.client.AdRequestParcel;

import java.util.HashMap;
import java.util.Map;

/**
 * The pool of preloaded interstitials: a request marked "_ad" opens a queue for its ad unit and
 * preloads one ad there; a later request of that unit takes the preloaded ad, and the queue loads
 * the next one.
 */
public class AdRequestManager {
    static final int QUEUE_CAPACITY = 1;
    private final Map<String, AdRequestQueue> queues = new HashMap<>();
    private AdManagerFactory factory;

    public static Bundle extrasOf(AdRequestParcel request) {
        return request.extras;
    }

    public static boolean isTestRequest(AdRequestParcel request) {
        Bundle extras = extrasOf(request);
        return extras != null && extras.getBoolean("test");
    }

    /** The request a pooled ad is loaded with: a copy without the pool's own "_ad" mark. */
    public static AdRequestParcel buildParcel(AdRequestParcel request) {
        Bundle extras = request.extras == null ? null : new Bundle(request.extras);
        if (extras != null) {
            extras.remove("_ad");
        }
        return new AdRequestParcel(extras, request.location);
    }

    public synchronized void register(AdManagerFactory factory) {
        this.factory = factory;
    }

    public synchronized void recordRequest(AdRequestParcel request, String adUnitId) {
        if (factory == null || queues.containsKey(adUnitId)) {
            return;
        }
        AdRequestQueue queue = new AdRequestQueue(request, adUnitId, QUEUE_CAPACITY);
        queues.put(adUnitId, queue);
        queue.start();
        fill(queue);
    }

    /** A preloaded ad of this unit (the queue loads the next), or null when there is none. */
    public synchronized AdRequestQueue.QueuedRequest findQueued(AdRequestParcel request, String adUnitId) {
        AdRequestQueue queue = queues.get(adUnitId);
        if (queue == null || queue.getSize() == 0) {
            return null;
        }
        AdRequestQueue.QueuedRequest queued = queue.dequeue(request);
        fill(queue);
        return queued;
    }

    private void fill(AdRequestQueue queue) {
        while (queue.getSize() < queue.getCapacity()) {
            queue.enqueue(factory);
        }
    }
}
