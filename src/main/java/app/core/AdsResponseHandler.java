/*
 * Each response replaces the held list with a fresh copy of its ads, and the volatile field makes
 * the new list visible to other threads at once; a reader still holding the old reference keeps
 * seeing the previous response.
 */
package app.core;

import cm.aptoide.pt.aptoidesdk.Ad;
import cm.aptoide.pt.model.v2.GetAdsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ads of the latest ads response of the second catalogue source.
 */
public final class AdsResponseHandler {

    /** The ads of the latest response, in its order. */
    public static volatile List<Ad> ads = new ArrayList<>();

    private AdsResponseHandler() {
    }

    public static void handleResponse(GetAdsResponse response) {
        ads = new ArrayList<>(response.getAds());
    }
}
