package cm.aptoide.pt.aptoidesdk;

import org.json.JSONObject;

/**
 * Stand-in for the Aptoide SDK's Ad (an app promoted by that catalogue): the getters its
 * callers read, filled from the SDK server's JSON.
 */
public class Ad {

    private final JSONObject json;

    public Ad(JSONObject json) {
        this.json = json;
    }

    public long getAppId() { return json.optLong("id"); }
    public String getIconThumbnailPath() { return json.optString("icon", null); }
    public String getName() { return json.optString("name", null); }
    public String getDescription() { return json.optString("description", null); }
    public long getSize() { return json.optLong("size"); }
    public String getVername() { return json.optString("vername", null); }
    public int getVercode() { return json.optInt("vercode"); }
    public String getPackageName() { return json.optString("package", null); }
    public String getStore() { return json.optString("store", null); }
}
