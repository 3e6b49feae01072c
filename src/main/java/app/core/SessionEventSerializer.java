/*
 * Turns one SessionEvent into UTF-8 JSON bytes. Six metadata fields and the event's timestamp,
 * type name and details go into one flat object, and custom type and attributes are added when
 * set. JSON failures are rethrown as IOException, so callers handle one kind of error.
 */
package app.core;

import com.crashlytics.android.answers.SessionEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** An event as the line the store keeps: JSON with its session's metadata. */
final class SessionEventSerializer {
    byte[] toBytes(SessionEvent event) throws IOException {
        try {
            SessionMetadata m = event.metadata;
            // org.json's put removes a key whose value is null, so a missing metadata field is
            // simply absent from the output.
            JSONObject json = new JSONObject()
                    .put("appBundleId", m.appBundleId)
                    .put("installationId", m.installationId)
                    .put("executionId", m.executionId)
                    .put("appVersionName", m.appVersionName)
                    .put("osVersion", m.osVersion)
                    .put("deviceModel", m.deviceModel)
                    .put("timestamp", event.timestamp)
                    .put("type", event.type.name())
                    .put("details", new JSONObject(event.details));
            // Ordinary events leave both custom fields null and so carry neither key.
            if (event.customType != null) {
                json.put("customType", event.customType);
            }
            if (event.customAttributes != null) {
                json.put("customAttributes", new JSONObject(event.customAttributes));
            }
            // Encoded as UTF-8 whatever the platform's default charset is.
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
