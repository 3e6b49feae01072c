// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

/** A request for location updates: priority, intervals, expiry, count, displacement, wait. */
public final class LocationRequest implements Parcelable {
    public static final Creator<LocationRequest> CREATOR = new app.core.LocationRequestCreator();

    private final int versionCode;
    /** priority */
    public int ˎ;
    /** interval ms */
    public long ˏ;
    /** fastest interval ms */
    public long ˊ;
    /** fastest interval set explicitly */
    public boolean ॱ;
    /** expiration time */
    public long ˋ;
    /** number of updates */
    public int ᐝ;
    /** smallest displacement metres */
    public float ʼ;
    /** max wait time ms */
    public long ʻ;

    public LocationRequest(int versionCode, int priority, long interval, long fastestInterval,
            boolean explicitFastestInterval, long expirationTime, int numUpdates,
            float smallestDisplacement, long maxWaitTime) {
        this.versionCode = versionCode;
        this.ˎ = priority;
        this.ˏ = interval;
        this.ˊ = fastestInterval;
        this.ॱ = explicitFastestInterval;
        this.ˋ = expirationTime;
        this.ᐝ = numUpdates;
        this.ʼ = smallestDisplacement;
        this.ʻ = maxWaitTime;
    }

    /** version code */
    public int ˎ() {
        return versionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        app.core.LocationRequestCreator.writeToParcel(this, dest, flags);
    }
}
