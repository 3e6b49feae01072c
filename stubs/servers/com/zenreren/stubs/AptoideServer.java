package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the Aptoide SDK's server (host ws.aptoide.example), over the "aptoide" apps of the
 * store stand-in's catalogue: api/apps/ID, api/search?query=, api/featured (best rated first), and
 * the apps' files (files/ID.apk).
 */
public final class AptoideServer implements HttpHandler {

    static final String HOST = "ws.aptoide.example";

    private final StoreServer store;

    public AptoideServer(StoreServer store) {
        this.store = store;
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
        JSONArray apps = store.catalogue.getJSONArray("aptoide");
        JSONObject answer = null;
        if (path.startsWith("files/") && path.endsWith(".apk")) {
            JSONObject app = app(apps, path.substring("files/".length(), path.length() - 4));
            if (app != null) {
                byte[] file = new byte[(int) app.getJSONObject("file").getLong("size")];
                byte[] head = ("APK " + app.getString("package") + " " + app.getInt("vercode") + "\n").getBytes("UTF-8");
                System.arraycopy(head, 0, file, 0, Math.min(head.length, file.length));
                StubServer.send(exchange, 200, "application/vnd.android.package-archive", file);
                return;
            }
        } else if (path.startsWith("api/apps/")) {
            JSONObject app = app(apps, path.substring("api/apps/".length()));
            answer = app == null ? null : entity(app);
        } else if (path.equals("api/search")) {
            Map<String, String> query = StoreServer.query(exchange);
            String text = query.containsKey("query") ? query.get("query").toLowerCase() : "";
            JSONArray list = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (!text.isEmpty() && (app.getString("name").toLowerCase().contains(text)
                        || app.getString("description").toLowerCase().contains(text))) {
                    list.put(entity(app));
                }
            }
            answer = new JSONObject().put("list", list);
        } else if (path.equals("api/featured")) {
            java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                sorted.add(apps.getJSONObject(i));
            }
            sorted.sort(java.util.Comparator.comparingDouble((JSONObject a) -> a.optDouble("rating")).reversed());
            JSONArray list = new JSONArray();
            for (JSONObject app : sorted) {
                list.put(entity(app));
            }
            answer = new JSONObject().put("list", list);
        }
        if (answer == null) {
            StubServer.send(exchange, 404, "application/json", "{\"code\":404}");
        } else {
            StubServer.send(exchange, 200, "application/json", answer.toString());
        }
    }

    private static JSONObject app(JSONArray apps, String id) throws JSONException {
        for (int i = 0; i < apps.length(); i++) {
            if (String.valueOf(apps.getJSONObject(i).getLong("id")).equals(id)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    /** The app as the SDK's App entity reads it, its file on this server. */
    private static JSONObject entity(JSONObject app) throws JSONException {
        JSONObject entity = new JSONObject(app.toString());
        entity.getJSONObject("file").put("path", "https://" + HOST + "/files/" + app.getLong("id") + ".apk");
        entity.put("icon", "https://" + StoreServer.HOST + "/images/aptoide-" + app.getLong("id") + ".png");
        return entity;
    }
}
