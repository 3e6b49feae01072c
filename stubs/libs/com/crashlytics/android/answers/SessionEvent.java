package com.crashlytics.android.answers;

import java.util.Map;

/**
 * Stand-in for the Answers SDK's session event (the members its callers use): a builder of an
 * event's type, custom name and attributes.
 */
public class SessionEvent {

    public enum Type {
        CUSTOM, PREDEFINED
    }

    public static class Builder {
        public final Type type;
        public String customType;
        public Map<String, Object> customAttributes;

        public Builder(Type type) {
            this.type = type;
        }
    }
}
