// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the ad server for an ad of one ad unit and format (interstitial, rewarded, native,
 * banner). The server answers 200 with the ad's JSON, or 204 when it has none.
 */
public final class AdServerClient {
    static final String AD_URL = "https://ads.sdk.example/getad";
    public static final int ERROR_INTERNAL = 0;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_NO_FILL = 3;

    private AdServerClient() {
    }

    /** The ad's JSON, or null when the server has no ad for it. */
    public static JSONObject fetch(String adUnitId, String format) throws IOException {
        String url = AD_URL + "?unit=" + URLEncoder.encode(adUnitId, "UTF-8") + "&format=" + format;
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.resolve(url)).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Ad server answered " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException("Bad ad response", e);
        } finally {
            connection.disconnect();
        }
    }

    /** What a background fetch hands back on the main thread: the ad (null for none) and its error code. */
    public interface LoadCallback {
        void onLoadFinished(JSONObject ad, int errorCode);
    }

    /** Fetches the ad on the pool and tells the callback on the main thread. */
    public static void fetchAsync(final String adUnitId, final String format, final LoadCallback callback) {
        TaskExecutor.submitToPool(1, new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                int error = ERROR_NO_FILL;
                try {
                    result = fetch(adUnitId, format);
                } catch (IOException e) {
                    DebugLogger.log("Ad request failed (" + format + ").", e);
                    error = ERROR_NETWORK;
                }
                final JSONObject loaded = result;
                final int errorCode = error;
                AdHandler.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFinished(loaded, errorCode);
                    }
                });
            }
        });
    }

    /** The server's answer as a response parcel: error code -2 with the ad, else the error. */
    public static AdResponseParcel load(String adUnitId, String format) {
        try {
            return toResponse(fetch(adUnitId, format));
        } catch (IOException e) {
            DebugLogger.log("Ad request failed.", e);
            return new AdResponseParcel(ERROR_NETWORK);
        }
    }

    public static AdResponseParcel toResponse(JSONObject ad) {
        if (ad == null) {
            return new AdResponseParcel(ERROR_NO_FILL);
        }
        AdResponseParcel response = new AdResponseParcel(-2);
        response.baseUrl = ad.optString("base_url", null);
        response.body = ad.optString("html", null);
        response.passbackUrl = ad.optString("passback_url", null);
        response.isNative = ad.optBoolean("native");
        response.isMeasured = ad.optBoolean("measured");
        response.isMediation = ad.optBoolean("mediation");
        response.adUnitId = ad.optString("unit", null);
        response.responseTimeMs = System.currentTimeMillis();
        response.adJson = ad.toString();
        return response;
    }
}
