/*
 * Parses an ad's delivery target from JSON and writes it back with toJson, so it can be stored as
 * text and rebuilt later. At run time it becomes an Intent that is started as an activity, sent as
 * a broadcast or started as a service, chosen by the publish type. The constructor and toJson use
 * the same keys, so a target survives a round trip through the database. buildIntent feeds all
 * three delivery paths. execute catches every exception, so a bad target never reaches its caller.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles information about how to deliver an ad to the receiver app.
 */
public final class ActionTarget {

    /**
     * Chooses the delivery path in execute; any value other than "activity", "broadcast" or
     * "service", including the empty default, makes execute do nothing.
     */
    private String publishType;

    private String dataUri;

    private String dataType;

    private String action;

    private HashMap<String, String> directData = new HashMap<>();

    /**
     * A missing key becomes an empty string rather than null, so the isEmpty checks in buildIntent
     * decide whether data, type and action are set.
     */
    public ActionTarget(JSONObject target) throws JSONException {
        this.publishType = target.has("publish_type") ? target.getString("publish_type") : "";
        this.dataUri = target.has("data_uri") ? target.getString("data_uri") : "";
        this.dataType = target.has("data_type") ? target.getString("data_type") : "";
        this.action = target.has("action") ? target.getString("action") : "";
        // direct_data is read only when it is a JSON array; any other type is treated as empty.
        // Every element must hold string "key" and "value" entries, or a JSONException is thrown.
        // A repeated key keeps its last value.
        final JSONArray data = target.has("direct_data") && target.has("direct_data") && target.get("direct_data") instanceof JSONArray ? target.getJSONArray("direct_data") : new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            final JSONObject directData = data.getJSONObject(i);
            this.directData.put(directData.getString("key"), directData.getString("value"));
        }
    }

    /**
     * Writes direct_data as an array of key/value objects, the shape the constructor reads back.
     * The order of that array follows HashMap iteration and is not fixed.
     */
    public final JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("publish_type", this.publishType);
            json.put("data_uri", this.dataUri);
            json.put("data_type", this.dataType);
            json.put("action", this.action);
            final JSONArray directData = new JSONArray();
            for (String key : this.directData.keySet()) {
                final JSONObject data = new JSONObject();
                data.put("key", key);
                data.put("value", this.directData.get(key));
                directData.put(data);
            }
            json.put("direct_data", directData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private Intent buildIntent(String notificationID) {
        final Intent intent = new Intent();

        // sets the data uri
        if (this.dataUri != null && !this.dataUri.isEmpty()) {
            // Data and type go in together through setDataAndType, because Intent.setData alone
            // clears any type. A type with no URI is ignored.
            if (this.dataType != null && !this.dataType.isEmpty()) {
                intent.setDataAndType(Uri.parse(this.dataUri), this.dataType);
            } else {
                intent.setData(Uri.parse(this.dataUri));
            }
        }

        // sets the action
        if (this.action != null && !this.action.isEmpty())
            intent.setAction(this.action);

        // sets extras
        for (String s : this.directData.keySet()) {
            // These extras are added before notificationId, so a direct_data entry with that key
            // is overwritten.
            intent.putExtra(s, this.directData.get(s));
        }

        // For example, notification ID "42" becomes the extra value "as_ab-42".
        intent.putExtra("notificationId", "as_ab-" + notificationID);

        // NEW_TASK is needed because the context passed to execute may be a service or the
        // application rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public final void execute(Context context, String notificationID) {
        try {

            Intent intent;
            switch (this.publishType) {
                case "activity":
                    context.startActivity(this.buildIntent(notificationID));
                    break;
                case "broadcast":
                    context.sendBroadcast(this.buildIntent(notificationID));
                    break;
                case "service":
                    intent = this.buildIntent(notificationID);

                    // The implicit intent is resolved against installed services. When exactly one
                    // matches, a copy naming that package and class is used, making the start
                    // explicit.
                    final List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);

                    if (services != null && services.size() == 1) {
                        ResolveInfo info = services.get(0);
                        String packageName = info.serviceInfo.packageName;
                        String className = info.serviceInfo.name;
                        ComponentName componentName = new ComponentName(packageName, className);

                        Intent explicitIntent = new Intent(intent);
                        explicitIntent.setComponent(componentName);

                        intent = explicitIntent;
                    } else {
                        intent = null;
                    }

                    context.startService(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
