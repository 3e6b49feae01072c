/*
 * Reports notification acknowledgements and user actions to a remote endpoint and records each
 * successful report in the local notification table. acknowledgeNotification reads the stored
 * display location and time for a notification, then passes them with the device id from default
 * shared preferences to AcknowledgeTask, which posts them on a background thread. Both tasks send
 * name/value pairs through HttpClient.request and count a JSON reply whose status is 200 as
 * success. Only after a success do they update the row and re-read the affected column.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONObject;

public final class NotificationUploader {
	private static String tag = "DatabaseUpdater";
	public Location location;
	public Context context;

	/**
	 * Creating an uploader makes NotificationDatabase.instance usable; an instance that is already
	 * set is reused.
	 */
	public NotificationUploader(Context context) {
		this.context = context;
		if (NotificationDatabase.instance == null)
			NotificationDatabase.instance = new NotificationDatabase(this.context);
	}

	// Params: id, deviceId, latitude, longitude, timestamp
	public final class AcknowledgeTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] objects) {
			// objects is the String array passed to execute, in the order given above. An array
			// with fewer than five entries throws here.
			String notifId = ((String[]) objects)[0];
			String deviceId = ((String[]) objects)[1];
			String latitude = ((String[]) objects)[2];
			String longitude = ((String[]) objects)[3];
			String timestamp = ((String[]) objects)[4];
			String receivedLocation = NotificationUploader.buildLocationJson(latitude, longitude);
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new NameValuePair("id", notifId));
			pairs.add(new NameValuePair("device_id", deviceId));
			pairs.add(new NameValuePair("received_time", timestamp));
			pairs.add(new NameValuePair("received_location", receivedLocation));
			// A failed, unparsable or non-200 reply leaves isAcknowledged unchanged, and the task
			// returns an empty string either way.
			if (isSuccessResponse(HttpClient.request("https://push.example/app/acknowledgeNotification", 2, pairs))) {
				SQLiteDatabase writableDatabase = NotificationDatabase.instance.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("isAcknowledged", 1);
				final String whereClause = "id = ?";
				writableDatabase.update("notification", values, whereClause, new String[] { notifId });
				NotificationDatabase.readAcknowledgedInfo();
			}
			
			return "";
		}
	}

	public final void acknowledgeNotification(String notifId) {
		// deviceId is null when the preference has never been stored, and it is sent as is.
		String deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("deviceId", null);
		// If no row matches notifId, all three entries stay null, and the task still runs with a
		// null location and time.
		String[] info = new String[3];
		Cursor cursor = NotificationDatabase.instance.getWritableDatabase().query("notification",
				new String[] { "id", "displayLatitude", "displayLongitude", "displayTimestamp" }, "id = ?",
				new String[] { notifId }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.getString(cursor.getColumnIndex("id"));
			info[0] = cursor.getString(cursor.getColumnIndex("displayLatitude"));
			info[1] = cursor.getString(cursor.getColumnIndex("displayLongitude"));
			info[2] = cursor.getString(cursor.getColumnIndex("displayTimestamp"));
		}
		if (cursor != null)
			cursor.close();
		String latitude = info[0];
		String longitude = info[1];
		String timestamp = info[2];
		new AcknowledgeTask().execute(new String[] { notifId, deviceId, latitude, longitude, timestamp });
	}

	/**
	 * Returns null if building the JSON throws. action_location holds the location JSON as a
	 * string value, so it is escaped in the output, for example
	 * {"id":"a","time":"t","action_location":"{\"latitude\":\"1\",\"longitude\":\"2\"}"}.
	 */
	private static String buildActionJson(String id, String time, String latitude, String longitude) {
		JSONObject json = new JSONObject();
		String output = null;
		String location = buildLocationJson(latitude, longitude);
		try {
			json.put("id", id);
			json.put("time", time);
			json.put("action_location", location);
			output = json.toString();
		} catch (Exception e) {
		}
		return output;
	}

	// Params: id, deviceId, latitude, longitude, timestamp, actionId, actionType
	public final class SendActionTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] objects) {
			String id = ((String[]) objects)[0];
			String deviceId = ((String[]) objects)[1];
			String latitude = ((String[]) objects)[2];
			String longitude = ((String[]) objects)[3];
			String timestamp = ((String[]) objects)[4];
			String actionId = ((String[]) objects)[5];
			String actionType = ((String[]) objects)[6];
			// The action JSON uses actionId as its id and the timestamp as its time. The
			// notification id is sent separately as the id parameter.
			String action = buildActionJson(actionId, timestamp, latitude, longitude);
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new NameValuePair("id", id));
			pairs.add(new NameValuePair("device_id", deviceId));
			pairs.add(new NameValuePair("type", actionType));
			pairs.add(new NameValuePair("action", action));
			if (isSuccessResponse(HttpClient.request("https://push.example/app/sendUserActionStatus", 2, pairs))) {
				SQLiteDatabase writableDatabase = NotificationDatabase.instance.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("isSynced", 1);
				String whereClause = "id = ?";
				// Success sets isSynced to 1.
				writableDatabase.update("notification", values, whereClause, new String[] { id });
				NotificationDatabase.readSyncedInfo();
			}
			
			return "";
		}
	}

	/**
	 * Returns false on a parse failure, a null response, a missing status key or any status other
	 * than 200. For example, {"status":200} gives true, and {"status":"200"} also gives true
	 * because getInt converts numeric strings.
	 */
	private static boolean isSuccessResponse(String jsonResponse) {
		try {
			if (new JSONObject(jsonResponse).getInt("status") == 200) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * org.json's put removes the key when the value is null, so a missing latitude or longitude is
	 * simply absent. With both missing, the result is {}.
	 */
	private static String buildLocationJson(String latitude, String longitude) {
		JSONObject json = new JSONObject();
		String output = null;
		try {
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			output = json.toString();
		} catch (Exception e) {
		}
		return output;
	}
}
