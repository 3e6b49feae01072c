/*
 * Static helpers for the service client. The require and validate methods throw
 * IllegalArgumentException naming the bad argument by its key, and the log helpers shorten tags to
 * a length Log accepts.
 */
package com.zenreren.servicelib;

import android.content.Context;
import android.util.Log;

/**
 * Argument checks and log helpers shared by the service client classes.
 */
public final class ServiceClientUtil {

    /** Longest tag android.util.Log accepts. */
    private static final int MAX_TAG_LENGTH = 23;

    private ServiceClientUtil() {
    }

    /** "Tag.method.param": names the argument a check is about. */
    public static String buildKey(String tag, String method, String param) {
        // For example, ("Client", "send", "event") gives "Client.send.event".
        return tag + "." + method + "." + param;
    }

    /** Throws IllegalArgumentException naming {@code key} when {@code value} is null. */
    public static void requireValue(String key, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " must not be null");
        }
    }

    public static void requireContext(Context context, String key) {
        // The argument order here is (context, key), the reverse of requireValue.
        requireValue(key, context);
    }

    /** An event needs a name to be sent. */
    public static void validateEvent(String key, Event event) {
        requireValue(key, event);
        // A name made only of spaces counts as missing, because isNullOrBlank trims it first.
        if (isNullOrBlank(event.name)) {
            throw new IllegalArgumentException(key + " has no name");
        }
    }

    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** The tag cut to the length android.util.Log accepts. */
    public static String truncateTag(String tag) {
        // Null and short tags come back unchanged.
        if (tag == null || tag.length() <= MAX_TAG_LENGTH) {
            return tag;
        }
        // Keeps the last 23 characters: a 30-character tag loses its first 7.
        return tag.substring(tag.length() - MAX_TAG_LENGTH);
    }

    public static void logError(String tag) {
        Log.e(truncateTag(tag), "error");
    }
}
