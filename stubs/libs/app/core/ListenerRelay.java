// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to a preloaded ad manager before anybody owns it: the events it gets meanwhile are kept
 * and handed to the listener set that attaches later.
 */
public class ListenerRelay implements AdEventListener, AdMetadataListener {
    private final List<Runnable> pending = new ArrayList<>();
    private ListenerSet target;

    void bindLoader(AdManagerDelegate loader) {
        loader.setAdListener(this);
        loader.setAdMetadataListener(this);
    }

    void attach(ListenerSet listeners) {
        List<Runnable> events;
        synchronized (pending) {
            target = listeners;
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable event : events) {
            event.run();
        }
    }

    private void relay(Runnable event) {
        synchronized (pending) {
            if (target == null) {
                pending.add(event);
                return;
            }
        }
        event.run();
    }

    @Override
    public void onAdLoaded() {
        relay(new Runnable() {
            @Override
            public void run() {
                if (target.adListener != null) {
                    target.adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        relay(new Runnable() {
            @Override
            public void run() {
                if (target.adListener != null) {
                    target.adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    @Override
    public void onAdOpened() {
        relay(new Runnable() {
            @Override
            public void run() {
                if (target.adListener != null) {
                    target.adListener.onAdOpened();
                }
            }
        });
    }

    @Override
    public void onAdMetadataChanged() {
        relay(new Runnable() {
            @Override
            public void run() {
                if (target.metadataListener != null) {
                    target.metadataListener.onAdMetadataChanged();
                }
            }
        });
    }
}
