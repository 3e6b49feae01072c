/*
 * Carries an analytics event between processes as a Parcelable. writeToParcel writes the name,
 * package, timestamp and attribute count, then each key and value. CREATOR reads them back in
 * exactly that order, so the two must always change together.
 */
package com.zenreren.servicelib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event: its name, the package and time it was made in, and its attributes. It
 * travels as a Parcelable to the analytics service (IZenrerenService.submitEvent).
 */
public final class Event implements Parcelable {

    public final String name;
    public final String packageName;
    public final long timestamp;
    /**
     * Always a HashMap here; public callers start with it empty and can add attributes before the
     * event is written to a parcel.
     */
    public final Map<String, String> attributes;

    public Event(String name, String packageName, long timestamp) {
        this(name, packageName, timestamp, new HashMap<String, String>());
    }

    /**
     * Lets CREATOR keep the map it rebuilt instead of copying it.
     */
    private Event(String name, String packageName, long timestamp, Map<String, String> attributes) {
        this.name = name;
        this.packageName = packageName;
        this.timestamp = timestamp;
        this.attributes = attributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(packageName);
        out.writeLong(timestamp);
        // The count goes first so the reader knows how many pairs follow: two attributes write 2,
        // then key, value, key, value.
        out.writeInt(attributes.size());
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            String name = in.readString();
            String packageName = in.readString();
            long timestamp = in.readLong();
            int count = in.readInt();
            Map<String, String> attributes = new HashMap<String, String>();
            for (int i = 0; i < count; i++) {
                // The key is read before the value, matching the write order. Java evaluates
                // arguments left to right, so put receives them in the right places.
                attributes.put(in.readString(), in.readString());
            }
            return new Event(name, packageName, timestamp, attributes);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
