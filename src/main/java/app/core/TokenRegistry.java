/*
 * Supplies the access token for requests. getToken first reads the last stored token for the
 * current app version code from the registration table. If none is found, fetchToken asks the
 * access endpoint, sending a hashed device id, screen size, device name, API level and app
 * version. It then writes the returned token and expiry back under that version code. Both methods
 * share the StoreDatabase cached in dbHelper, which only getToken sets.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRegistry {
    /**
     * Set on the first getToken call and read by fetchToken, so fetchToken must not run before
     * getToken.
     */
    private static StoreDatabase dbHelper;

    public static String getToken(Context context) {
        String token = null;

        // Only the first call binds the singleton and sets its context. Later calls reuse it as it
        // is.
        if (dbHelper == null) {
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            dbHelper = StoreDatabase.instance;
        }

        StoreDatabase dbHelper = TokenRegistry.dbHelper;
        int version_code = AppUtils.getAppVersionCode(dbHelper.context);
        String format_selection = "version_code='" + version_code + "'";
        Cursor cursor = dbHelper.database.rawQuery("SELECT * FROM registration WHERE " + format_selection, null);
        if (cursor != null) {
            // If several rows share the version, the last one returned wins. An empty result
            // leaves the token null.
            if (cursor.moveToLast()) {
                token = cursor.getString(cursor.getColumnIndex("token"));
            }
            cursor.close();
        }

        // Rows are keyed on version code, so after an app upgrade the first call goes to the
        // network.
        if (token == null) {
            token = fetchToken(context);
        }
        return token;
    }

    private static String fetchToken(Context context) {
        String token = null;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // If the package lookup fails, -1 is sent as the version.
        int targetVersion = -1;
        try {
            targetVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ContentValues contentValues = new ContentValues();
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String hardwareId = (manager.getDeviceId() != null) ? manager.getDeviceId() : "000000000000000";
        String suffix = AppUtils.getDeviceModelSuffix();
        String hash;
        // When the device id is missing or equals the fallback, or the model suffix is "unknown",
        // a fixed value is sent. Otherwise the digest of "id|suffix" is sent.
        if (hardwareId == null || hardwareId.equals("000000000000000") || suffix.equals("unknown")) {
            hash = "MCKI5LvFOtESzDXH4ZakQTstlf9wpI2DrxFrb24M5PE=";
        } else {
            hash = HashUtils.Digest.hash(hardwareId + "|" + suffix);
        }
        contentValues.put("hardware_id", hash);
        contentValues.put("resolutionx", displayMetrics.widthPixels);
        contentValues.put("resolutiony", displayMetrics.heightPixels);
        contentValues.put("iuid", AppUtils.getDeviceName());
        contentValues.put("api", Build.VERSION.SDK_INT);
        contentValues.put("version", targetVersion);
        try {
            String tokenInfo = Network.get(context, "https://api.market.example" + "/auth/access", contentValues).toString();
            JSONObject response = new JSONObject(tokenInfo);
            JSONObject tokenObject = response.getJSONObject("token");
            token = tokenObject.getString("token");
            String expiration = tokenObject.getString("expiry");
            StoreDatabase dbHelper = TokenRegistry.dbHelper;

            int version_code = AppUtils.getAppVersionCode(dbHelper.context);
            contentValues = new ContentValues();
            contentValues.put("token", token);
            contentValues.put("expiration", expiration);
            contentValues.put("version_code", version_code);
            // Update-then-insert keeps at most one row per version code on this path.
            int updated = dbHelper.database.update("registration", contentValues, "version_code='" + version_code + "'", null);
            if (updated == 0) {
                dbHelper.database.insert("registration", null, contentValues);
            }

        } catch (IOException | JSONException | Network.NoInternetException e) {
            // Failures are only logged. If reading the expiry fails after the token was read, the
            // token is still returned but not stored.
            e.printStackTrace();
        }
        return token;
    }
}
