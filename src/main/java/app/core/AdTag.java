/*
 * Holds one ad element (text, image or button) and builds it from server JSON, from values the
 * caller supplies, or from a stored row with columns _id, ad_id, content, type, tag, meta and
 * target. The JSON constructor leaves adId null and id at 0, the value constructor sets id to -1,
 * and only the row constructor carries a database id.
 */
package app.core;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad record built from one of three sources: server JSON, values supplied by the caller, or a
 * database row.
 */
public final class AdTag {
    /**
     * The form of content depends on type: the text itself, the first image URL, or "text,image"
     * for a button.
     */
    public String type, content, tag, adId;
    public JSONObject meta;
    public ActionTarget target;
    public int id;

    public AdTag(JSONObject jsonObj) throws JSONException {
        // type, meta and tag are required; a missing one throws JSONException out of the
        // constructor, unlike a bad target.
        this.type = jsonObj.getString("type");
        this.meta = jsonObj.getJSONObject("meta");
        this.tag = jsonObj.getString("tag");
        try {
            // A missing, empty or non-object "target" gives a target built from an empty
            // JSONObject, not null.
            this.target = (jsonObj.optJSONObject("target") != null && jsonObj.getJSONObject("target").length()>0) ? new ActionTarget(jsonObj.getJSONObject("target")) : new ActionTarget(new JSONObject());
        } catch (JSONException e) {
            // Reached only when the ActionTarget constructor throws; target then stays null.
            e.printStackTrace();
        }

        // Types other than text, image and button leave content null.
        switch (type){
            case "text":
                // Each type reads its own keys under "content"; a missing key there throws out of
                // the constructor.
                this.content = jsonObj.getJSONObject("content").getString("text");
                break;
            case "image":
                JSONArray images = jsonObj.getJSONObject("content").getJSONArray("images");
                // Only the first image is kept. An empty array leaves content null.
                this.content = (images.length() > 0) ? images.getJSONObject(0).getString("image_url") : null;
                break;
            case "button":
                // Joins text and image with a comma, so "Open" and "b.png" become "Open,b.png".
                this.content = jsonObj.getJSONObject("content").getString("text") + "," + jsonObj.getJSONObject("content").getString("image");
                break;

        }
    }
    public AdTag(String adId, String contentText, String type, JSONObject meta,String tag, ActionTarget target){
        // -1 here, whereas the Cursor constructor takes the row's _id.
        this.id = -1;
        this.adId = adId;
        this.content = contentText;
        this.type = type;
        this.meta = meta;
        this.tag = tag;
        this.target = target;
    }
    public AdTag(Cursor c){
        // Reads the cursor's current row without moving it, so the caller positions the cursor and
        // must select all seven columns.
        this.id = c.getInt(c.getColumnIndex("_id"));
        this.adId = c.getString(c.getColumnIndex("ad_id"));
        this.content = c.getString(c.getColumnIndex("content"));
        this.type = c.getString(c.getColumnIndex("type"));
        this.tag = c.getString(c.getColumnIndex("tag"));
        try {
            // Unparseable meta falls back to an empty JSONObject.
            this.meta = new JSONObject(c.getString(c.getColumnIndex("meta")));
        } catch (JSONException e) {
            this.meta = new JSONObject();
        }
        try {
            // An unparseable target falls back to a target built from an empty JSONObject.
            this.target = new ActionTarget(new JSONObject(c.getString(c.getColumnIndex("target"))));
        } catch (JSONException e) {
            try {
                this.target = new ActionTarget(new JSONObject());
            } catch (JSONException e1) {
                // target is left unset
            }
        }
    }
}
