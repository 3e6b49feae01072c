/*
 * Runs once per start intent on the IntentService worker thread. It fetches a push token for the
 * sender id resource, then writes the token, and the device id if none is stored, to the default
 * preferences before starting TokenUpdateService.
 */
package app.core;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Registers the device for push messages: gets the push token, keeps it ("deviceToken") with the
 * device id ("deviceId") in the default preferences, and has TokenUpdateService send both to
 * the push server. SplashScreen starts it while no token is kept, DeviceTokenClearer after a
 * token refresh.
 */
public class RegistrationService extends IntentService {

    public RegistrationService() {
        super("Registration");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token;
        try {
            // A blocking network call, allowed here because onHandleIntent runs off the main
            // thread.
            token = InstanceID.getInstance(this).getToken(getString(R.string.push_sender_id), "GCM");
        } catch (IOException e) {
            // The token stays cleared; the next refresh registers again.
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // An existing device id is never replaced; only the first registration stores ANDROID_ID.
        if (preferences.getString("deviceId", null) == null) {
            editor.putString("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        editor.putString("deviceToken", token);
        // commit writes synchronously, so both values are stored before TokenUpdateService starts.
        editor.commit();

        startService(new Intent(this, TokenUpdateService.class));
    }
}
