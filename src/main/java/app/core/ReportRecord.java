/*
 * Holds one stored report: its row ID, a sent flag, and the report text parsed as JSON. When that
 * text is not valid JSON, report stays null.
 */
package app.core;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportRecord {

    public int id;
    public JSONObject report;
    private int sent;

    public ReportRecord(Cursor cr) {
        this.id = cr.getInt(cr.getColumnIndex(AdDatabase.C_ID));
        this.sent = cr.getInt(cr.getColumnIndex("sent"));
        try {
            this.report = new JSONObject(cr.getString(cr.getColumnIndex("report")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
