/*
 * Tokens here are random local UUIDs kept in a preferences file, unlike Play services' InstanceID,
 * whose getToken registers with the messaging servers over the network.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push SDK's instance id (play-services-iid is not on Maven Central). It hands
 * out this app instance's push token for a sender and scope: made once, kept in the stand-in's
 * own preferences file, and handed back on later calls until the app's data is cleared.
 */
public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The token for this sender and scope; it is made on the first call. */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            if (!store.edit().putString(key, token).commit()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return token;
    }
}
