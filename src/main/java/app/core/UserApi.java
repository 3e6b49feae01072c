/*
 * Sends the name and phone number through Network.post, which puts them in a JSON body, and
 * reduces the server's reply to a Boolean.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;

import com.zenreren.playstore.provider.network.Network;

import org.json.JSONException;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The user's account on the store server.
 */
public final class UserApi {

    private UserApi() {
    }

    /**
     * Sends the user's name and phone number to the store server. True when the server accepted
     * them; false when it refused them or could not be reached.
     */
    public static Boolean sendPhoneNumber(Context context, String name, String phone) {
        ContentValues params = new ContentValues();
        params.put("name", name);
        params.put("phone", phone);
        try {
            Network.ApiResponse response = Network.post(context, "https://api.store.example/device/user/phone", params);
            // Only exactly 200 counts as accepted; any other status, other 2xx codes included,
            // gives false.
            return response.responseCode == HttpURLConnection.HTTP_OK;
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
