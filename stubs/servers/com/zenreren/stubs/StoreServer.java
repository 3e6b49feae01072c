package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the store server (host api.store.example): answers from the small catalogue in
 * catalogue.json beside this file, computing every answer from the request and from what the
 * client reported before (procurement statuses, ratings). Paths: device/config, apps/categories,
 * apps/details/ID, device/user/phone (POST); the lists apps/featured, popular, recent,
 * recommended, banner, welcome, promo, similar/ID, liked/ID, siblings/ID (parameters category,
 * paid; "packages" gives package keys only), apps/search, apps/categories/recommended,
 * collections; device/apps/procure/ID (POST), device/apps/history, device/apps/rate (POST),
 * device/apps/details/PACKAGE (the user's rating), device/apps/download/ID (the link; a paid
 * app's only once its payment was reported), device/apps/paid/ID, files/ID.apk (the file),
 * images/... (placeholder PNGs). An app's details carry its catalogue flags (promo, preview, and
 * silent: an app whose updates the client installs as silent system updates).
 */
public final class StoreServer implements HttpHandler {

    static final String HOST = "api.store.example";

    final JSONObject catalogue;
    /** Procurement statuses reported per item id, in order. */
    final Map<String, List<String>> procured = new HashMap<>();
    /** The user's ratings per package. */
    final Map<String, Double> ratings = new HashMap<>();
    /** The image base of the request being answered. */
    String base;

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

    static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** Where this server's images are, as the client reaches them. */
    static String imageBase(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + HOST + "/images";
    }

    private synchronized void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring(HOST.length() + 2);
        Map<String, String> query = query(exchange);
        boolean post = exchange.getRequestMethod().equals("POST");
        String base = imageBase(exchange);
        this.base = base;
        if (path.startsWith("images/")) {
            StubServer.send(exchange, 200, "image/png", png(path));
            return;
        }
        if (path.startsWith("files/") && path.endsWith(".apk")) {
            JSONObject app = app(path.substring("files/".length(), path.length() - 4));
            if (app == null) {
                StubServer.send(exchange, 404, "application/json", "{\"code\":404}");
            } else {
                StubServer.send(exchange, 200, "application/vnd.android.package-archive", file(app));
            }
            return;
        }
        JSONObject answer = null;
        if (path.equals("device/config")) {
            answer = new JSONObject().put("config", catalogue.getJSONObject("config"))
                    .put("expiry", catalogue.getInt("expiry"));
        } else if (path.equals("apps/categories")) {
            answer = new JSONObject().put("list", catalogue.getJSONArray("categories"))
                    .put("metadata", imageCdn(base));
        } else if (path.equals("apps/categories/recommended")) {
            answer = recommendedByCategory(query);
        } else if (path.startsWith("apps/details/")) {
            JSONObject app = app(path.substring("apps/details/".length()));
            if (app != null) {
                answer = details(app).put("metadata", new JSONObject().put("image_cdn", base));
            }
        } else if (path.equals("apps/search")) {
            answer = search(query);
        } else if (path.startsWith("apps/")) {
            List<JSONObject> list = feed(path.substring("apps/".length()), query);
            if (list != null) {
                answer = list(list, query.containsKey("packages"));
            }
        } else if (path.equals("collections")) {
            answer = collections(query);
        } else if (path.startsWith("device/apps/procure/") && post) {
            JSONObject report = new JSONObject(StubServer.body(exchange));
            String id = path.substring("device/apps/procure/".length());
            procured.computeIfAbsent(id, k -> new ArrayList<>()).add(report.getString("status"));
            answer = new JSONObject().put("status", "ok");
        } else if (path.equals("device/apps/history")) {
            answer = history();
        } else if (path.equals("device/apps/rate") && post) {
            JSONObject rating = new JSONObject(StubServer.body(exchange));
            if (appByPackage(rating.optString("package")) != null) {
                ratings.put(rating.getString("package"), rating.getDouble("rating"));
                answer = new JSONObject().put("status", "ok");
            }
        } else if (path.startsWith("device/apps/details/")) {
            String pkg = path.substring("device/apps/details/".length());
            if (appByPackage(pkg) != null) {
                answer = new JSONObject().put("details", new JSONObject().put("rating",
                        String.valueOf(ratings.containsKey(pkg) ? ratings.get(pkg) : 0.0)));
            }
        } else if (path.startsWith("device/apps/download/")) {
            String id = path.substring("device/apps/download/".length());
            JSONObject app = app(id);
            if (app != null && !paid(app)) {
                StubServer.send(exchange, 402, "application/json", "{\"code\":402,\"message\":\"not paid\"}");
                return;
            }
            if (app != null) {
                answer = new JSONObject().put("url", "https://" + HOST + "/files/" + id + ".apk");
            }
        } else if (path.startsWith("device/apps/paid/")) {
            JSONObject app = app(path.substring("device/apps/paid/".length()));
            if (app != null) {
                answer = new JSONObject().put("paid", paid(app));
            }
        } else if (path.equals("device/user/phone") && post) {
            answer = userPhone(new JSONObject(StubServer.body(exchange)));
        }
        if (answer == null) {
            StubServer.send(exchange, 404, "application/json", "{\"code\":404}");
        } else {
            StubServer.send(exchange, 200, "application/json", answer.toString());
        }
    }

    /** A free app, or a paid one whose payment the client reported as successful. */
    boolean paid(JSONObject app) throws JSONException {
        List<String> statuses = procured.get(app.getString("seq_id"));
        return app.getString("amount").equals("0") || (statuses != null && statuses.contains("payment_success"));
    }

    /** The packages reported installed (and not uninstalled since). */
    private JSONObject history() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject app : apps()) {
            List<String> statuses = procured.get(app.getString("seq_id"));
            if (statuses != null && statuses.lastIndexOf("app_installed") > statuses.lastIndexOf("app_uninstalled")) {
                list.put(app.getString("package"));
            }
        }
        return new JSONObject().put("list", list);
    }

    /**
     * The apps of a list, ordered by the list's rule, then filtered by category and paid where
     * given; null for a list this server doesn't have.
     */
    private List<JSONObject> feed(String name, Map<String, String> query) throws JSONException {
        List<JSONObject> apps = apps();
        String[] parts = name.split("/");
        JSONObject of = parts.length == 2 ? app(parts[1]) : null;
        if (parts.length == 2 && of == null) {
            return null;
        }
        switch (parts[0]) {
            case "featured":
            case "banner":
                apps.sort(byDouble("rating"));
                if (parts[0].equals("banner")) {
                    apps = new ArrayList<>(apps.subList(0, Math.min(5, apps.size())));
                }
                break;
            case "popular":
            case "welcome":
                apps.sort(byDouble("downloads"));
                break;
            case "recent":
                apps.sort(Comparator.comparing((JSONObject a) -> a.optString("released")).reversed());
                break;
            case "recommended":
                apps.sort(byDouble("rating"));
                apps.removeIf(a -> !a.optString("amount").equals("0"));
                break;
            case "promo":
                apps.removeIf(a -> !a.optBoolean("promo"));
                break;
            case "similar":
                apps.removeIf(a -> !a.optString("category").equals(of.optString("category")) || a == of);
                apps.sort(byDouble("rating"));
                break;
            case "siblings":
                apps.removeIf(a -> !a.optString("developer").equals(of.optString("developer")) || a == of);
                break;
            case "liked":
                apps.removeIf(a -> a.optString("category").equals(of.optString("category")));
                apps.sort(byDouble("rating"));
                break;
            default:
                return null;
        }
        if (parts.length != (parts[0].equals("similar") || parts[0].equals("siblings") || parts[0].equals("liked") ? 2 : 1)) {
            return null;
        }
        String category = query.get("category");
        if (category != null) {
            apps.removeIf(a -> !a.optString("category").equals(category));
        }
        String paid = query.get("paid");
        if (paid != null) {
            boolean wantPaid = paid.equals("1") || paid.equalsIgnoreCase("true");
            apps.removeIf(a -> a.optString("amount").equals("0") == wantPaid);
        }
        return apps;
    }

    private static Comparator<JSONObject> byDouble(String key) {
        return Comparator.comparingDouble((JSONObject a) -> a.optDouble(key)).reversed();
    }

    /** Details of the apps, or their package keys only. */
    JSONObject list(List<JSONObject> apps, boolean packagesOnly) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject app : apps) {
            list.put(packagesOnly ? key(app) : details(app));
        }
        return new JSONObject().put("list", list).put("metadata", new JSONObject().put("image_cdn", base));
    }

    private static JSONObject key(JSONObject app) throws JSONException {
        return new JSONObject().put("package", app.getString("package")).put("source", "indus");
    }

    private static int intParameter(Map<String, String> query, String name, int otherwise) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Titles or descriptions containing the query, one page of them. */
    private JSONObject search(Map<String, String> query) throws JSONException {
        String text = query.containsKey("query") ? query.get("query").toLowerCase() : "";
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject app : apps()) {
            if (!text.isEmpty() && (app.getString("title").toLowerCase().contains(text)
                    || app.getString("description").toLowerCase().contains(text))) {
                found.add(app);
            }
        }
        int start = Math.min(intParameter(query, "start", 0), found.size());
        int end = Math.min(found.size(), start + intParameter(query, "limit", found.size()));
        return list(found.subList(start, end), false);
    }

    /** Per category, its free apps by rating, a page of each (package keys). */
    private JSONObject recommendedByCategory(Map<String, String> query) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray categories = catalogue.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            String id = categories.getJSONObject(i).getString("seq_id");
            Map<String, String> q = new HashMap<>();
            q.put("category", id);
            List<JSONObject> apps = feed("recommended", q);
            int start = Math.min(intParameter(query, "start", 0), apps.size());
            int end = Math.min(apps.size(), start + intParameter(query, "limit", apps.size()));
            list.put(new JSONObject().put("category", new JSONObject().put("seq_id", id))
                    .put("list", list(apps.subList(start, end), true).getJSONArray("list")));
        }
        return new JSONObject().put("list", list);
    }

    /** One "indus" collection per category, then an "embedded" one of the top-rated apps. */
    private JSONObject collections(Map<String, String> query) throws JSONException {
        JSONArray collections = new JSONArray();
        JSONArray categories = catalogue.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            collections.put(new JSONObject().put("id", "c" + category.getString("seq_id"))
                    .put("name", category.getString("name")).put("provider", "indus")
                    .put("source", category.getString("seq_id")));
        }
        List<JSONObject> top = feed("featured", new HashMap<String, String>());
        collections.put(new JSONObject().put("id", "top").put("name", "Top rated").put("provider", "embedded")
                .put("data", new JSONObject().put("packages", list(top.subList(0, Math.min(4, top.size())), true).getJSONArray("list"))));
        JSONArray limited = new JSONArray();
        for (int i = 0; i < Math.min(collections.length(), intParameter(query, "limit", 10)); i++) {
            limited.put(collections.get(i));
        }
        return new JSONObject().put("collections", limited);
    }

    /** The "file" of an app: as many bytes as its size, naming the package and version. */
    static byte[] file(JSONObject app) throws JSONException {
        byte[] head = ("APK " + app.getString("package") + " " + app.getInt("version_code") + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] file = new byte[Math.max(head.length, app.getInt("size"))];
        System.arraycopy(head, 0, file, 0, head.length);
        return file;
    }

    /** A small solid placeholder image, its colour taken from its name. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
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

    List<JSONObject> apps() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray apps = catalogue.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            list.add(apps.getJSONObject(i));
        }
        return list;
    }

    JSONObject app(String id) throws JSONException {
        for (JSONObject app : apps()) {
            if (app.getString("seq_id").equals(id)) {
                return app;
            }
        }
        return null;
    }

    JSONObject appByPackage(String pkg) throws JSONException {
        for (JSONObject app : apps()) {
            if (app.getString("package").equals(pkg)) {
                return app;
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
                .put("promo", app.optBoolean("promo")).put("preview", app.optString("preview")).put("silent", app.optBoolean("silent"))
                .put("has_paid", paid(app))
                .put("versions", new JSONArray().put(new JSONObject().put("size", String.valueOf(app.getInt("size")))
                        .put("label", app.getString("version")).put("version", String.valueOf(app.getInt("version_code")))))
                .put("screens", screens);
    }
}
