// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** The listeners set on an interstitial; attach hands them all to an ad manager. */
public class ListenerSet {
    AdEventListener adListener;
    AdMetadataListener metadataListener;
    AdClickListener clickListener;
    PurchaseListener purchaseListener;
    RewardListener rewardListener;
    DisplayListener displayListener;

    void attach(AdManagerDelegate delegate) {
        delegate.setAdListener(adListener);
        delegate.setAdMetadataListener(metadataListener);
        delegate.setAdClickListener(clickListener);
        delegate.setInAppPurchaseListener(purchaseListener);
        delegate.setRewardListener(rewardListener);
        delegate.setDisplayListener(displayListener);
    }
}
