/*
 * Holds a heading, a list of applications and an optional intent, and carries them between
 * components either in a Parcel or through Java serialization. writeToParcel and the Parcel
 * constructor must handle the three fields in the same order: heading, then the serialized list,
 * then the intent. Two items are equal when their headings match ignoring case, and hashCode
 * lowercases the heading with Locale.ROOT so that equal items give equal hashes.
 */
package com.zenreren.playstore.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenreren.playstore.provider.model.ApplicationDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A titled group of applications with an optional intent for showing more. It can be passed in a
 * Parcel or through Java serialization; Java serialization leaves the intent out (Intent is not
 * Serializable).
 */
public class ForYouItem implements Parcelable, Serializable {

    private String                       heading;
    private ArrayList<ApplicationDetails> applications;
    /**
     * Marked transient so Java serialization skips it; after deserialization this field is null
     * until setMoreIntent is called.
     */
    private transient Intent             moreIntent;

    public ForYouItem(String heading, ArrayList<ApplicationDetails> applications, Intent moreIntent) {
        this.heading = heading;
        this.applications = applications;
        this.moreIntent = moreIntent;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, so if you change the
     * order in one method you must change it in the other.
     */
    protected ForYouItem(Parcel in) {
        heading = in.readString();
        // The list travels as a single Java-serialized value inside the parcel, so every
        // ApplicationDetails in it has to stay Serializable.
        applications = (ArrayList<ApplicationDetails>) in.readSerializable();
        moreIntent = in.readParcelable(Intent.class.getClassLoader());
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public ArrayList<ApplicationDetails> getApplications() {
        return applications;
    }

    public void setApplications(ArrayList<ApplicationDetails> applications) {
        this.applications = applications;
    }

    public Intent getMoreIntent() {
        return moreIntent;
    }

    public void setMoreIntent(Intent moreIntent) {
        this.moreIntent = moreIntent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(heading);
        dest.writeSerializable(applications);
        // A null intent is written as a null marker and readParcelable gives it back as null.
        dest.writeParcelable(moreIntent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    /**
     * Android requires this static CREATOR field to rebuild instances from a Parcel;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<ForYouItem> CREATOR = new Creator<ForYouItem>() {
        @Override
        public ForYouItem createFromParcel(Parcel in) {
            return new ForYouItem(in);
        }

        @Override
        public ForYouItem[] newArray(int size) {
            return new ForYouItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ForYouItem)) {
            return false;
        }
        // Only the heading is compared, ignoring case, so "Top Games" equals "top games" whatever
        // their lists or intents hold.
        return getHeading().equalsIgnoreCase(((ForYouItem) o).getHeading());
    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT makes "Top Games" and "TOP GAMES" both hash as "top games",
        // which keeps hashCode consistent with equals; a null heading hashes to 0.
        return getHeading() == null ? 0 : getHeading().toLowerCase(Locale.ROOT).hashCode();
    }
}
