/*
 * Gathers device identity into one JSON object and posts it to the registration endpoint. That
 * identity covers telephony ids, subscriber id, carrier, GSM cell, manufacturer, model, language
 * and device name. If the server accepts, the returned uid is stored through Prefs. As a Runnable
 * it runs on whatever thread the caller picks, and the network call blocks that thread. Network
 * and JSON failures are logged, and the run ends without storing anything.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device with the server and stores the returned user id.
 */
public final class StartupTask implements Runnable {
    private Context context;

    public StartupTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Slot 0 holds the primary id and slot 1 the second phone's id when it is read. Otherwise
        // slot 1 stays null.
        String[] imeis = new String[2];
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imeis[0] = manager.getDeviceId();
        // A second id is read only from API 23 on devices reporting two phones. It goes into
        // additional_imeis, while the first goes into imei.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && manager.getPhoneCount() == 2) {
            imeis[1] = manager.getDeviceId(1);
        }
        CellLocation location = manager.getCellLocation();
        // A non-GSM location or a null one leaves cellLocation null.
        GsmCellLocation cellLocation = location instanceof GsmCellLocation ? (GsmCellLocation) location : null;

        try {
            JSONArray additionalImeis = new JSONArray();
            // additional_imeis is an empty JSON array when only one id was read.
            if (imeis[1] != null) {
                additionalImeis.put(imeis[1]);
            }
            JSONObject jObject = new JSONObject();
            jObject.put("manufacturer", Build.MANUFACTURER);
            jObject.put("language", Locale.getDefault().getLanguage());
            // keyword is always sent as an empty string.
            jObject.put("keyword", "");
            jObject.put("iuid", AppUtils.getDeviceName());
            // -1 stands in for cid and lac when no GSM cell location is available.
            jObject.put("cid", cellLocation == null ? -1 : cellLocation.getCid());
            jObject.put("lac", cellLocation == null ? -1 : cellLocation.getLac());
            // A twelve-zero placeholder is sent when the first id is null.
            jObject.put("imei", imeis[0] == null ? "000000000000" : imeis[0]);
            jObject.put("additional_imeis", additionalImeis);
            jObject.put("imsi", manager.getSubscriberId());
            jObject.put("model", AppUtils.getDeviceModelSuffix());
            jObject.put("carrier", manager.getNetworkOperatorName());
            // The response body must parse as one JSON object. A body that doesn't throws
            // JSONException and ends up in the catch.
            JSONObject response = new JSONObject(Network.postJson(context, "https://api.market.example" + "/registration/web", jObject).toString());
            // Both 200 and 100 count as success. Any other code leaves the stored user id
            // unchanged, and a missing field lands in the catch.
            if (response.getInt("code") == 200 || response.getInt("code") == 100) {
                // The returned uid replaces whatever Prefs held before.
                Prefs.setUserId(response.getString("uid"));
            }
        } catch (IOException | JSONException | Network.NoInternetException e) {
            e.printStackTrace();
        }
    }
}
