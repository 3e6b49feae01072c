// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.client.VideoOptionsParcel;

/** The ad manager binder interface. */
public interface RemoteAdManager extends IInterface {
    WrappedObject getInfo() throws RemoteException;

    void pingManualTrackingUrl() throws RemoteException;

    AdSizeParcel getAdSize() throws RemoteException;

    void showInterstitial() throws RemoteException;

    void setVideoOptions(VideoOptionsParcel options) throws RemoteException;

    boolean isLoaded() throws RemoteException;

    void pause() throws RemoteException;

    void setAdSize(AdSizeParcel adSize) throws RemoteException;

    void setAppEventListener(AppEventListener listener, String tag) throws RemoteException;

    boolean isReady() throws RemoteException;

    void resume() throws RemoteException;

    void setAdListener(AdEventListener listener) throws RemoteException;

    void setUserId(String userId) throws RemoteException;

    void setAdMetadataListener(AdMetadataListener listener) throws RemoteException;

    void setAdClickListener(AdClickListener listener) throws RemoteException;

    void setImmersiveMode(boolean immersive) throws RemoteException;

    boolean loadAd(AdRequestParcel request) throws RemoteException;

    RemoteVideoController getVideoController() throws RemoteException;

    void destroy() throws RemoteException;

    void setInAppPurchaseListener(PurchaseListener listener) throws RemoteException;

    void setAdSettings(AdSettings settings) throws RemoteException;

    void setRewardListener(RewardListener listener) throws RemoteException;

    void setDisplayListener(DisplayListener listener) throws RemoteException;

    String getMediationAdapterClassName() throws RemoteException;

    void recordImpression() throws RemoteException;

    abstract class Stub extends Binder implements RemoteAdManager {
        static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IAdManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static RemoteAdManager asInterface(IBinder binder) {
            return binder == null ? null : (RemoteAdManager) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
