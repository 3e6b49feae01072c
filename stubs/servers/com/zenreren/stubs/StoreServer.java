package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the store server (host api.store.example): answers from the small catalogue in
 * catalogue.json beside this file, computing every answer from the request. Paths: device/config
 * (the client configuration), apps/categories, apps/details/ID, device/user/phone (POST: a user's
 * name and phone number).
 */
public final class StoreServer implements HttpHandler {

    static final String HOST = "api.store.example";

    private final JSONObject catalogue;

    public StoreServer() throws IOException {
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/servers/com/zenreren/stubs/catalogue.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring(HOST.length() + 2);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + HOST + "/images";
        JSONObject answer = null;
        if (path.equals("device/config")) {
            answer = new JSONObject().put("config", catalogue.getJSONObject("config"))
                    .put("expiry", catalogue.getInt("expiry"));
        } else if (path.equals("apps/categories")) {
            answer = new JSONObject().put("list", catalogue.getJSONArray("categories"))
                    .put("metadata", imageCdn(base));
        } else if (path.startsWith("apps/details/")) {
            JSONObject app = app(path.substring("apps/details/".length()));
            if (app != null) {
                answer = details(app).put("metadata", new JSONObject().put("image_cdn", base));
            }
        } else if (path.equals("device/user/phone") && exchange.getRequestMethod().equals("POST")) {
            answer = userPhone(new JSONObject(StubServer.body(exchange)));
        }
        if (answer == null) {
            StubServer.send(exchange, 404, "application/json", "{\"code\":404}");
        } else {
            StubServer.send(exchange, 200, "application/json", answer.toString());
        }
    }

    /** A user's name and 10-digit phone number: accepted when both are given and well formed. */
    private static JSONObject userPhone(JSONObject user) throws JSONException {
        String name = user.optString("name").trim();
        String phone = user.optString("phone");
        return name.isEmpty() || !phone.matches("\\d{10}") ? null
                : new JSONObject().put("name", name).put("phone", phone).put("status", "verified");
    }

    private static JSONObject imageCdn(String base) throws JSONException {
        return new JSONObject().put("image_cdn", new JSONObject().put("large", base + "/large/<dpi>")
                .put("small", base + "/small/<dpi>").put("default", base));
    }

    private JSONObject app(String id) throws JSONException {
        JSONArray apps = catalogue.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("seq_id").equals(id)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject category(String id) throws JSONException {
        JSONArray categories = catalogue.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("seq_id").equals(id)) {
                return categories.getJSONObject(i);
            }
        }
        return null;
    }

    /** One app in the shape the client reads (ApplicationDetails' JSON form). */
    JSONObject details(JSONObject app) throws JSONException {
        String id = app.getString("seq_id");
        JSONObject category = category(app.getString("category"));
        JSONArray screens = new JSONArray();
        for (int i = 1; i <= app.getInt("screens"); i++) {
            screens.put("screen-" + id + "-" + i + ".png");
        }
        return new JSONObject().put("seq_id", id).put("title", app.getString("title"))
                .put("icon", "icon-" + id + ".png").put("package", app.getString("package"))
                .put("category", new JSONObject().put("seq_id", category.getString("seq_id")).put("name", category.getString("name")))
                .put("developer", new JSONObject().put("name", new JSONObject().put("display", app.getString("developer"))))
                .put("description", app.getString("description")).put("whats_new", app.getString("whats_new"))
                .put("amount", app.getString("amount")).put("downloads", app.getString("downloads"))
                .put("app_rating", app.getDouble("rating")).put("source", "indus")
                .put("versions", new JSONArray().put(new JSONObject().put("size", String.valueOf(app.getInt("size")))
                        .put("label", app.getString("version")).put("version", String.valueOf(app.getInt("version_code")))))
                .put("screens", screens);
    }
}
