/*
 * Immutable record of a video ad's type, label, amount and timestamp, built only through the
 * nested `Builder` because the constructor is private. The public fields are final and copied from
 * the builder, so changing the builder later does not affect a record it has already built.
 */
package app.core;

import android.support.annotation.Keep;

@Keep
public class VideoAdInfo {

    public final String type;

    public final String label;

    public final int amount;

    public final long timestamp;

    private VideoAdInfo(Builder builder) {
        this.type = builder.type;
        this.label = builder.label;
        this.amount = builder.amount;
        this.timestamp = builder.timestamp;
    }

    /**
     * Fluent setters return the same builder so calls can be chained. A field that is never set
     * keeps its Java default, so type and label stay null and amount and timestamp stay zero. The
     * builder can be reused: each `build()` makes a new record from the current values.
     */
    public static final class Builder {

        private String type;
        private String label;
        private int amount;
        private long timestamp;

        public Builder() {

        }

        public final Builder setAmount(final int amount) {
            this.amount = amount;

            return this;
        }

        public final Builder setTimestamp(final long timestamp) {
            this.timestamp = timestamp;

            return this;
        }

        public final Builder setType(final String type) {
            this.type = type;

            return this;
        }

        public final Builder setLabel(final String label) {
            this.label = label;

            return this;
        }

        /**
         * Construct a new VideoAdInfo
         * @return the new constructed VideoAdInfo
         */
        public final VideoAdInfo build() {
            return new VideoAdInfo(this);
        }
    }
}
