// Stand-in for part of the Aptoide SDK (not served by any registry): only the members the app's code calls.
package app.core;

import cm.aptoide.pt.aptoidesdk.Ad;
import cm.aptoide.pt.aptoidesdk.entities.App;

import org.json.JSONException;
import org.json.JSONObject;

/** Maps an ad of that catalogue to the app it promotes. */
public final class AdMapper {
    private AdMapper() {
    }

    public static App map(Ad ad) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id", ad.getAppId())
                .put("name", ad.getName())
                .put("package", ad.getPackageName())
                .put("icon", ad.getIconThumbnailPath())
                .put("vername", ad.getVername())
                .put("vercode", ad.getVercode())
                .put("store", ad.getStore())
                .put("description", ad.getDescription())
                .put("file", new JSONObject().put("size", ad.getSize()));
        return new App(json);
    }
}
