/*
 * Clears the stored device token in the default shared preferences, then starts
 * RegistrationService so that registration runs again without the old token.
 */
package app.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DeviceTokenClearer extends BaseService {

    @Override
    public final void clearDeviceToken() {

        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(this).edit();
        editor.putString("deviceToken", null);
        editor.apply();

        startService(new Intent(this, RegistrationService.class));
    }

}
