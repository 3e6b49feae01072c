// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import com.google.android.gms.ads.internal.request.AdRequestInfoParcel;
import com.google.android.gms.ads.internal.request.AdResponseParcel;

public final class AdResult {
    private AdResult() {
    }

    /** A request with the ad server's answer. */
    public static class Info {
        public final AdRequestInfoParcel.RequestTaskInfo request;
        public final AdResponseParcel response;

        public Info(AdRequestInfoParcel.RequestTaskInfo request, AdResponseParcel response) {
            this.request = request;
            this.response = response;
        }
    }
}
