// Stand-in for Play services' AdvertisingIdClient (play-services-ads-identifier is not served by
// Maven Central). Only the members the app calls. Like the real client it refuses the main thread
// and fails when Google Play services is not installed; with it installed, the id is a random
// UUID kept in this app's preferences until it is cleared.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PLAY_SERVICES = "com.google.android.gms";

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        // Only checks that the package is installed, and a missing package gives IOException here;
        // the real client checks that Play services is available and throws
        // GooglePlayServicesNotAvailableException.
        try {
            context.getPackageManager().getPackageInfo(PLAY_SERVICES, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("Google Play services is not installed");
        }
        SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        String id = prefs.getString("adid_key", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid_key", id).apply();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
