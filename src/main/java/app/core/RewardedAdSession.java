/*
 * Holds a request handler together with a new event forwarder that wraps the given rewarded-ad
 * listener. Both are fixed at construction, so the forwarder handed out is the same instance each
 * time.
 */
package app.core;

import android.support.annotation.Keep;

@Keep
public class RewardedAdSession {

    private final AdRequestHandler requestHandler;
    private final RewardedAdEventForwarder eventForwarder;

    public RewardedAdSession(AdRequestHandler adRequestHandler, RewardedAdListener rewardedAdListener) {
        this.requestHandler = adRequestHandler;
        this.eventForwarder = new RewardedAdEventForwarder(rewardedAdListener);
    }

    public AdRequestHandler getRequestHandler() {
        return this.requestHandler;
    }

    public RewardedAdEventForwarder getEventForwarder() {
        return this.eventForwarder;
    }
}
