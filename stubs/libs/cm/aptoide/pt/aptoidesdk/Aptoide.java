package cm.aptoide.pt.aptoidesdk;

import app.core.ServerUrls;

import cm.aptoide.pt.aptoidesdk.entities.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Aptoide SDK's entry point: the catalogue calls its callers make (an app by id,
 * search, the featured list), answered by the SDK's server (host ws.aptoide.example, reached
 * through ServerUrls). Null or an empty list when the server can't be had.
 */
public final class Aptoide {

    static final String SERVER = "https://ws.aptoide.example/api/";

    private Aptoide() {
    }

    public static App getApp(long appId) {
        JSONObject app = request("apps/" + appId);
        return app == null ? null : new App(app);
    }

    public static List<App> searchApps(String query) {
        try {
            return apps(request("search?query=" + URLEncoder.encode(query, "UTF-8")));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public static List<App> getFeaturedApps() {
        return apps(request("featured"));
    }

    private static List<App> apps(JSONObject answer) {
        List<App> apps = new ArrayList<>();
        JSONArray list = answer == null ? null : answer.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            apps.add(new App(list.optJSONObject(i)));
        }
        return apps;
    }

    private static JSONObject request(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.resolve(SERVER + path)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
