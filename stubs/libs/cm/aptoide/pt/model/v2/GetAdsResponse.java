package cm.aptoide.pt.model.v2;

import cm.aptoide.pt.aptoidesdk.Ad;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Aptoide SDK's ads response model: the ads of one answer of that catalogue's
 * ads service ({"ads": [ad, ...]}).
 */
public class GetAdsResponse {

    private final List<Ad> ads = new ArrayList<>();

    public GetAdsResponse(JSONObject json) {
        JSONArray list = json.optJSONArray("ads");
        for (int i = 0; list != null && i < list.length(); i++) {
            ads.add(new Ad(list.optJSONObject(i)));
        }
    }

    public List<Ad> getAds() {
        return ads;
    }
}
