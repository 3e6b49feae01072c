// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** A mediation network's adapter: loads the ad the mediation config names. */
public interface MediationAdapter {
    boolean loadAd(String config);
}
