package cm.aptoide.pt.aptoidesdk.entities;

import org.json.JSONObject;

/**
 * Stand-in for the Aptoide SDK's App entity: the getters its callers read, filled from the SDK
 * server's JSON ({id, name, package, icon, vername, vercode, store, description, developer{name,
 * email, website}, file{path, size}}).
 */
public class App {

    private final JSONObject json;

    public App(JSONObject json) {
        this.json = json;
    }

    public long getId() { return json.optLong("id"); }
    public String getIconThumbnailPath() { return json.optString("icon", null); }
    public String getName() { return json.optString("name", null); }
    public String getVername() { return json.optString("vername", null); }
    public int getVercode() { return json.optInt("vercode"); }
    public String getPackageName() { return json.optString("package", null); }

    public Media getMedia() { return new Media(json.optString("description", "")); }

    public Developer getDeveloper() {
        JSONObject d = json.optJSONObject("developer");
        return d == null ? new Developer("", "", "")
                : new Developer(d.optString("name", ""), d.optString("email", ""), d.optString("website", ""));
    }

    public File getFile() {
        JSONObject f = json.optJSONObject("file");
        return f == null ? new File(null, 0) : new File(f.optString("path", null), f.optLong("size"));
    }

    public Store getStore() { return new Store(json.optString("store", "")); }

    public static class Media {
        private final String description;
        Media(String description) { this.description = description; }
        public String getDescription() { return description; }
    }

    public static class Developer {
        private final String name, email, website;
        Developer(String name, String email, String website) {
            this.name = name; this.email = email; this.website = website;
        }
        public String getName() { return name; }
        public String getEmail() { return email; }
        public String getWebsite() { return website; }
    }

    public static class File {
        private final String path;
        private final long size;
        File(String path, long size) { this.path = path; this.size = size; }
        public String getPath() { return path; }
        public long getSize() { return size; }
    }

    public static class Store {
        private final String name;
        Store(String name) { this.name = name; }
        public String getName() { return name; }
    }
}
