/*
 * Each time the service handles an intent, it reads the device id and device token from default
 * shared preferences and sends them to the server. IntentService runs this on its worker thread,
 * and the response is ignored.
 */
package app.core;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class TokenUpdateService extends IntentService {
    public TokenUpdateService() {
        super("UpdateToken");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String deviceToken = PreferenceManager.getDefaultSharedPreferences(this).getString("deviceToken", null);
        final String deviceId = PreferenceManager.getDefaultSharedPreferences(this).getString("deviceId", null);

        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new NameValuePair("deviceId", deviceId));
        values.add(new NameValuePair("deviceToken", deviceToken));

        // Method 1 selects GET, so HttpClient appends both values to the URL without encoding
        // them.
        HttpClient.request("https://pnapi.appstore.example/app/updateDeviceToken", 1, values);
    }
}
