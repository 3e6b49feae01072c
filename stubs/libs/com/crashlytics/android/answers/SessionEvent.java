// Stand-in for part of the crash and analytics SDK (Answers; no registry serves it at the version
// this code was built on): only the members the app's code calls.
package com.crashlytics.android.answers;

import app.core.SessionMetadata;

import java.util.Collections;
import java.util.Map;

/** One analytics event of a session: when, of which kind, and a custom event's name and attributes. */
public final class SessionEvent {
    public enum Type {
        CUSTOM, PREDEFINED
    }

    public final SessionMetadata metadata;
    public final long timestamp;
    /** The event's kind. */
    public final Type type;
    public final Map<String, String> details;
    /** A custom event's name. */
    public final String customType;
    /** A custom event's attributes. */
    public final Map<String, Object> customAttributes;

    public SessionEvent(SessionMetadata metadata, long timestamp, Type type, Map<String, String> details,
            String customType, Map<String, Object> customAttributes, byte unused) {
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.type = type;
        this.details = details;
        this.customType = customType;
        this.customAttributes = customAttributes;
    }

    /** An event as it is queued: the session's metadata is added when it is processed. */
    public static class Builder {
        public final Type type;
        public final long timestamp = System.currentTimeMillis();
        public Map<String, String> details = Collections.emptyMap();
        public String customType;
        public Map<String, Object> customAttributes = Collections.emptyMap();

        public Builder(Type type) {
            this.type = type;
        }
    }
}
