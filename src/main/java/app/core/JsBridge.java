/*
 * Declares a two-way JavaScript channel: named Java handlers going in, and events, calls and
 * scripts going out.
 */
package app.core;

import org.json.JSONObject;

public interface JsBridge {
    void addJsInterface(String name, EventListener handler);

    void emitEvent(String eventName, JSONObject eventData);

    void removeJsInterface(String name, EventListener handler);

    void invokeJs(String eventName, JSONObject jsonData);

    void evaluateJs(String script, String baseUrl);
}
