/*
 * Keeps server-supplied settings in the shared StoreDatabase and reads them back lazily. A lookup
 * that finds no stored value triggers one fetch and a second lookup. The typed getters turn the
 * stored text into booleans or ints, with fallbacks.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;

import com.zenreren.playstore.provider.network.Network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * The server's client configuration: fetched from the store server into StoreDatabase's
 * configuration table (each value expires after the "expiry" the server gives), and read back
 * with defaults.
 */
public final class ConfigManager {

    private ConfigManager() {
    }

    /**
     * Creates the shared StoreDatabase on first use, points it at the latest context, and opens
     * its writable database only once. Later calls reuse both.
     */
    private static StoreDatabase database(Context context) {
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(context);
        }
        StoreDatabase.instance.context = context;
        if (StoreDatabase.instance.database == null) {
            StoreDatabase.instance.database = StoreDatabase.instance.getWritableDatabase();
        }
        return StoreDatabase.instance;
    }

    /** GETs the configuration and stores every value; false when it could not be had. */
    public static boolean fetchConfig(Context context) {
        try {
            Network.Response response = Network.get(context, "https://api.store.example/device/config", new ContentValues());
            // Any non-200 answer leaves the stored values untouched.
            if (response.responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            JSONObject body = new JSONObject(response.body);
            StoreDatabase db = database(context);
            // The expiry is stored before the values. A body without a "config" object still
            // throws after that step, and the fetch then reports false.
            if (body.has("expiry")) {
                db.setConfigurationExpiry(body.getInt("expiry"));
            }
            JSONObject config = body.getJSONObject("config");
            Iterator<String> names = config.keys();
            while (names.hasNext()) {
                String name = names.next();
                // getString turns numbers and booleans into text, so every value is stored as a
                // string.
                db.setConfiguration(name, config.getString(name));
            }
            return true;
        } catch (IOException | JSONException | Network.NoInternetException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The stored value, fetching the configuration once when it is missing or expired. */
    private static String value(Context context, String name) {
        String value = database(context).getConfiguration(name);
        // At most one fetch per lookup. If the fetch fails or the server lacks the name, the
        // result stays null.
        if (value == null && fetchConfig(context)) {
            value = database(context).getConfiguration(name);
        }
        return value;
    }

    private static int intValue(Context context, String name, int defaultValue) {
        String value = value(context, name);
        // A stored value that isn't a whole number throws NumberFormatException to the caller.
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public static boolean isAptoideEnabled(Context context) {
        // parseBoolean treats null, and anything but "true" in any case, as false, so a missing
        // flag reads as disabled.
        return Boolean.parseBoolean(value(context, "aptoideEnabled"));
    }

    public static boolean isAptoideSearchEnabled(Context context) {
        // Short-circuiting means the second flag is read, and possibly fetched, only when the
        // master flag is on.
        return isAptoideEnabled(context) && Boolean.parseBoolean(value(context, "aptoideSearchEnabled"));
    }

    public static boolean isAptoideFeaturedEnabled(Context context) {
        return isAptoideEnabled(context) && Boolean.parseBoolean(value(context, "aptoideFeaturedEnabled"));
    }

    public static int getApplicationUpdatesMuteInterval(Context context) {
        return intValue(context, "applicationUpdatesMuteInterval", 86400000);
    }

    public static int getClientCacheExpiryInterval(Context context) {
        return intValue(context, "clientCacheExpiryInterval", 86400000);
    }

    public static int getDynamicCollectionsFilterLevel(Context context) {
        return intValue(context, "dynamicCollectionsFilterLevel", FilterLevels.DEFAULT_LEVEL);
    }
}
