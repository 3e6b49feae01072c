/*
 * One page of a collection that can travel both as a Parcelable, for intents and bundles, and
 * through Java serialization. Both ways carry the id, the name and the app list.
 */
package com.zenreren.playstore.provider.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a dynamic collection: its id, its name and the apps on the page.
 */
public class DynamicCollection implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public final String collectionId;
    public final String collectionName;
    public final ArrayList<ApplicationDetails> applications;

    public DynamicCollection(String collectionId, String collectionName, ArrayList<ApplicationDetails> applications) {
        this.collectionId = collectionId;
        this.collectionName = collectionName;
        this.applications = applications;
    }

    @SuppressWarnings("unchecked")
    protected DynamicCollection(Parcel in) {
        collectionId = in.readString();
        collectionName = in.readString();
        // The list travels by Java serialization inside the parcel, so every ApplicationDetails in
        // it must itself be Serializable; the cast back is unchecked.
        applications = (ArrayList<ApplicationDetails>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collectionId);
        dest.writeString(collectionName);
        dest.writeSerializable(applications);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses CREATOR to rebuild instances from a Parcel; newArray only sizes an empty
     * array.
     */
    public static final Creator<DynamicCollection> CREATOR = new Creator<DynamicCollection>() {
        @Override
        public DynamicCollection createFromParcel(Parcel in) {
            return new DynamicCollection(in);
        }

        @Override
        public DynamicCollection[] newArray(int size) {
            return new DynamicCollection[size];
        }
    };
}
