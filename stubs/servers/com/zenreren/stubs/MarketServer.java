package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the market API (host api.market.example), over the store stand-in's catalogue:
 * apps/details (POST {"ids": [...]} or {"packages": [{"package", "source"}]}), device/apps/updates
 * (POST {"apps": [{"package", "version"}]}: the catalogue apps with a higher version code),
 * registration/web (POST: a user id derived from the device's ids) and auth/access (GET: an access
 * token derived from the hardware id and the app version).
 */
public final class MarketServer implements HttpHandler {

    static final String HOST = "api.market.example";

    private final StoreServer store;

    public MarketServer(StoreServer store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (store) {
                answer(exchange);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring(HOST.length() + 2);
        boolean post = exchange.getRequestMethod().equals("POST");
        store.base = StoreServer.imageBase(exchange);
        JSONObject answer = null;
        if (path.equals("apps/details") && post) {
            JSONObject request = new JSONObject(StubServer.body(exchange));
            List<JSONObject> apps = new ArrayList<>();
            JSONArray ids = request.optJSONArray("ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject app = store.app(ids.getString(i));
                if (app != null) {
                    apps.add(app);
                }
            }
            JSONArray packages = request.optJSONArray("packages");
            for (int i = 0; packages != null && i < packages.length(); i++) {
                JSONObject app = store.appByPackage(packages.getJSONObject(i).getString("package"));
                if (app != null) {
                    apps.add(app);
                }
            }
            answer = store.list(apps, false);
        } else if (path.equals("device/apps/updates") && post) {
            JSONArray installed = new JSONObject(StubServer.body(exchange)).getJSONArray("apps");
            List<JSONObject> updates = new ArrayList<>();
            for (int i = 0; i < installed.length(); i++) {
                JSONObject app = store.appByPackage(installed.getJSONObject(i).optString("package"));
                if (app != null && app.getInt("version_code") > installed.getJSONObject(i).optInt("version", Integer.MAX_VALUE)) {
                    updates.add(app);
                }
            }
            answer = store.list(updates, false);
        } else if (path.equals("registration/web") && post) {
            JSONObject device = new JSONObject(StubServer.body(exchange));
            if (device.has("imei") && device.has("iuid")) {
                answer = new JSONObject().put("code", 200)
                        .put("uid", "u-" + digest(device.getString("imei") + "|" + device.getString("iuid")).substring(0, 12));
            }
        } else if (path.equals("auth/access")) {
            Map<String, String> query = StoreServer.query(exchange);
            if (query.containsKey("hardware_id") && query.containsKey("version")) {
                answer = new JSONObject().put("token", new JSONObject()
                        .put("token", digest(query.get("hardware_id") + "|" + query.get("version")))
                        .put("expiry", String.valueOf(System.currentTimeMillis() + 86400000L)));
            }
        }
        if (answer == null) {
            StubServer.send(exchange, 404, "application/json", "{\"code\":404}");
        } else {
            StubServer.send(exchange, 200, "application/json", answer.toString());
        }
    }

    private static String digest(String text) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
