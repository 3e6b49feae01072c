/*
 * Converts one collection between server JSON, a database cursor row and ContentValues for
 * insertion, using the same four column names in every direction. It is Serializable with a fixed
 * version id.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One dynamic collection as the server lists it (a row of the dynamic_collection table): its id,
 * name, the provider that fills it ("indus" or "embedded") and that provider's source.
 */
public class CollectionRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String id;
    public final String name;
    public final String provider;
    public final String source;

    public CollectionRecord(JSONObject json) throws JSONException {
        // id, name and provider are required, and a missing key throws JSONException. source is
        // optional and becomes null when absent.
        id = json.getString("id");
        name = json.getString("name");
        provider = json.getString("provider");
        source = json.optString("source", null);
    }

    public CollectionRecord(Cursor cursor) {
        // Reads the cursor's current row, so the caller positions it first.
        id = cursor.getString(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        provider = cursor.getString(cursor.getColumnIndex("provider"));
        source = cursor.getString(cursor.getColumnIndex("source"));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("provider", provider);
        // A null source is stored as SQL NULL.
        values.put("source", source);
        return values;
    }
}
