/*
 * Supplies a new, empty JSONObject on each call; the context is not used.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;

import org.json.JSONObject;

@Keep
public class EmptyJsonProvider implements JsonProvider {
	@Override
	public JSONObject createJson(Context context) {
		return new JSONObject();
	}
}
