// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

import org.json.JSONObject;

public interface JsonProvider {
    JSONObject createJson(Context context);
}
