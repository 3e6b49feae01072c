package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RatingManager can be used to rate apps and to read their ratings.
 */
public final class RatingManager {

    public Context context;
    public StorageProvider store;

    public RatingManager() {
    }

    public RatingManager(Context context, StorageProvider store) {
        this.context = context;
        this.store = store;
    }


    /**
     * Posts a rating for a specific app and stores it locally on success.
     * @param context context
     * @param pkg package name of app
     * @param rating desired rating
     * @return operation success status
     */
    public static boolean rateApp(Context context, String pkg, float rating) {
        // The rating is saved locally only after an HTTP 200 reply. Any other code or exception
        // returns false and leaves the local value as it was.
        ContentValues params = new ContentValues();
        params.put("package", pkg);
        params.put("rating", rating);
        try {
            Network.ApiResponse response = Network.post(context, "https://api.store.example/device/apps/rate", params);
            if (response.responseCode == HttpURLConnection.HTTP_OK) {
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                StoreDatabase.instance.setUserRating(pkg, rating);
                return true;
            }
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Gets the user rating of the given app from the local store. If none is stored, the rating
     * is fetched from the server and stored locally.
     * @param context context to get user rating
     * @param packageName package name of app
     * @return rating of this app, else 0.
     */
    public static float getUserRating(Context context, String packageName) {
        float rating = 0.0f;
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(context);
        }
        StoreDatabase.instance.context = context;
        Cursor cursor = StoreDatabase.instance.database.query("items",
                new String[] {"user_rating"}, "package_name = ?",
                new String[] {String.valueOf(packageName)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                rating = cursor.getFloat(cursor.getColumnIndex("user_rating"));
            }
            cursor.close();
        }
        // Zero also means "nothing stored", so a stored rating of 0 triggers a server request on
        // every call.
        if (rating == 0.0f) {
            try {
                Network.ApiResponse response = Network.get(context, "https://api.store.example/device/apps/details/" + packageName, new ContentValues());
                // Only a 200 reply updates the database. Otherwise the local value, possibly 0, is
                // returned.
                if (response.responseCode == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonObject = new JSONObject(response.body);
                    // If "details" or "rating" is missing, rating stays 0 and that 0 is saved, so
                    // the next call fetches again.
                    if (jsonObject.has("details") && jsonObject.getString("details") != null) {
                        jsonObject = jsonObject.getJSONObject("details");
                        if (jsonObject.has("rating")) {
                            rating = Float.parseFloat(jsonObject.getString("rating"));
                        }
                    }
                    if (StoreDatabase.instance == null) {
                        StoreDatabase.instance = new StoreDatabase(context);
                    }
                    StoreDatabase.instance.context = context;
                    StoreDatabase.instance.setUserRating(packageName, rating);
                }
            } catch (Network.NoInternetException | IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return rating;
    }

}
