/*
 * In-memory form of one ad. It is built either from an entry in the poll response or from an
 * ads-table cursor. The JSON constructor turns relative delays into absolute times; the cursor
 * constructor reads those stored times back.
 */
package app.core;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdRecord {

    public String adId;

    public String viewType;

    public String location;

    /**
     * Never null after either constructor: a missing or unparseable target becomes an empty
     * ActionTarget.
     */
    public ActionTarget target;

    public String meta;

    public String publisherId;

    public String slotId;

    /**
     * Set only by the cursor constructor; records built from JSON leave it null.
     */
    public String source;

    public boolean requiresInternet;

    public long delayTime;

    public long expiryTime;

    public String state;

    /**
     * The autoincrement row ID, filled only when the record is read from the database.
     */
    public int id;

    public int confirmRetryCount = 0;

    public AdRecord(JSONObject ad) throws JSONException {
        JSONObject metaJSON = new JSONObject();
        if (ad.has("meta")) {
            metaJSON = ad.getJSONObject("meta");
        }
        this.adId = ad.getString("notification_id");
        this.meta = metaJSON.toString();
        // The delay is in milliseconds; for example, a clock of 1,000,000 and delay 30,000 give
        // 1,030,000. With no delay the ad is due at once.
        this.delayTime = System.currentTimeMillis() + (metaJSON.has("delay") ? metaJSON.getInt("delay") : 0);
        // True unless meta.offline is an object whose enabled flag is true. An offline value that
        // is not an object throws JSONException.
        this.requiresInternet = !metaJSON.has("offline") || !metaJSON.getJSONObject("offline").has("enabled") || !metaJSON.getJSONObject("offline").getBoolean("enabled");
        // expiry_time is required and relative to now, so the same response fetched later produces
        // a later expiry.
        this.expiryTime = System.currentTimeMillis() + ad.getInt("expiry_time");
        this.target = new ActionTarget(ad.has("target") ? ad.getJSONObject("target") : new JSONObject());
        this.viewType = ad.getString("ad_view_type");
        this.publisherId = ad.getString("publisher_id");
        this.location = ad.getString("location");
        // Uses the first entry of a non-empty locations array; otherwise the slot is "undefined".
        this.slotId = ad.has("locations") && ad.get("locations") instanceof JSONArray && ad.getJSONArray("locations").length() > 0 ?
                ad.getJSONArray("locations").getString(0) : "undefined";
    }

    /**
     * The cursor must already be on a row from the ads table; each column is looked up by the
     * names AdDatabase defines.
     */
    public AdRecord(Cursor ad) {
        this.id = ad.getInt(ad.getColumnIndex(AdDatabase.C_ID));
        this.adId = ad.getString(ad.getColumnIndex(AdDatabase.C_AD_ID));
        this.viewType = ad.getString(ad.getColumnIndex(AdDatabase.C_AD_VIEW_TYPE));
        this.location = ad.getString(ad.getColumnIndex(AdDatabase.C_LOCATION));
        try {
            // Target text that is not valid JSON falls back to an empty target, whose execute does
            // nothing.
            this.target = new ActionTarget(new JSONObject(ad.getString(ad.getColumnIndex(AdDatabase.C_TARGET))));
        } catch (JSONException e) {
            try {
                this.target = new ActionTarget(new JSONObject());
            } catch (JSONException e1) {

            }
        }
        this.meta = ad.getString(ad.getColumnIndex(AdDatabase.C_META));
        this.publisherId = ad.getString(ad.getColumnIndex(AdDatabase.C_PUBLISHER_ID));
        this.slotId = ad.getString(ad.getColumnIndex(AdDatabase.C_SLOT_ID));
        this.source = ad.getString(ad.getColumnIndex(AdDatabase.C_SOURCE));
        this.requiresInternet = ad.getInt(ad.getColumnIndex(AdDatabase.C_REQUIRES_INTERNET)) > 0;
        this.delayTime = ad.getLong(ad.getColumnIndex(AdDatabase.C_DELAY_TIME));
        this.expiryTime = ad.getLong(ad.getColumnIndex(AdDatabase.C_EXPIRY_TIME));
        this.state = ad.getString(ad.getColumnIndex(AdDatabase.C_STATE));
        this.confirmRetryCount = ad.getInt(ad.getColumnIndex(AdDatabase.C_CONFIRM_RETRY_COUNT));
    }

}
