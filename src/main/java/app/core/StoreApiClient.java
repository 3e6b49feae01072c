/*
 * Two blocking GET calls to the store server about one app. Both put the item id in the path and
 * send the source as a parameter. Each returns a value parsed from a 200 response and null for any
 * other status or for a network or JSON failure. A null result therefore means unknown, not no.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/** The store server's calls about one app: its download link and whether the user paid for it. */
public final class StoreApiClient {

    private StoreApiClient() {
    }

    /**
     * The link to download an app's file, for a download session; the stored item's info goes
     * with it. Null when the server gives none.
     */
    public static String getDownloadLink(Context context, ApplicationIdentity identity, String sessionId,
                                         Boolean isUpdate, String itemInfo) {
        ContentValues parameters = new ContentValues();
        parameters.put("source", identity.getSource());
        parameters.put("session_id", sessionId);
        parameters.put("update", isUpdate);
        parameters.put("item_info", itemInfo);
        try {
            Network.Response response = Network.get(context, "https://api.store.example/device/apps/download/" + identity.getItemId(), parameters);
            // Only HTTP 200 counts. Any other status, including other 2xx codes, returns null.
            if (response.responseCode == HttpURLConnection.HTTP_OK) {
                // The body must hold a "url" key. If it is missing, JSONException is thrown,
                // logged, and null is returned.
                return new JSONObject(response.body).getString("url");
            }
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Whether the user has paid for an app; null when the server can't tell. */
    public static Boolean hasUserPaid(Context context, ApplicationIdentity identity) {
        ContentValues parameters = new ContentValues();
        parameters.put("source", identity.getSource());
        try {
            Network.Response response = Network.get(context, "https://api.store.example/device/apps/paid/" + identity.getItemId(), parameters);
            if (response.responseCode == HttpURLConnection.HTTP_OK) {
                // org.json's getBoolean also accepts the strings "true" and "false". A missing
                // "paid" key gives null through the catch.
                return new JSONObject(response.body).getBoolean("paid");
            }
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
