/*
 * Sanitizes event and attribute names to the logger's allowed form and copies attribute values
 * into a Bundle by type.
 */
package app.core;

import android.os.Bundle;

import java.util.Map;

/** Turns custom events into the names and parameters the external logger accepts. */
final class EventBundles {
    private static final int MAX_NAME_LENGTH = 40;

    private EventBundles() {
    }

    /** Letters, digits and underscores, starting with a letter, at most 40 characters. */
    static String toEventName(String name) {
        // Each disallowed character becomes one underscore, e.g. "add to cart!" becomes
        // "add_to_cart_".
        String safe = name.replaceAll("[^A-Za-z0-9_]", "_");
        if (safe.isEmpty() || !Character.isLetter(safe.charAt(0))) {
            // A name that is empty or starts with a digit or underscore gets the prefix, e.g.
            // "1st" becomes "fabric_1st". The 40-character cut is applied afterwards.
            safe = "fabric_" + safe;
        }
        return safe.length() > MAX_NAME_LENGTH ? safe.substring(0, MAX_NAME_LENGTH) : safe;
    }

    /** Numbers stay numbers (whole ones as longs), anything else goes in as its text. */
    static void putAttributes(Bundle bundle, Map<String, Object> attributes) {
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            // Keys are sanitized too, so when two keys sanitize alike only the later one in
            // iteration order survives.
            String key = toEventName(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                // Everything else, including null, is stored as text; null becomes "null".
                bundle.putString(key, String.valueOf(value));
            }
        }
    }
}
