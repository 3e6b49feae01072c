package app.core;

import android.content.Context;

import org.json.JSONObject;

@Keep
public class EmptyJsonProvider implements JsonProvider {
	@Override
	public JSONObject createJson(Context context) {
		return new JSONObject();
	}
}
