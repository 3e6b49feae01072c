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
    public int priority;
    /** interval ms */
    public long interval;
    /** fastest interval ms */
    public long fastestInterval;
    /** fastest interval set explicitly */
    public boolean explicitFastestInterval;
    /** expiration time */
    public long expirationTime;
    /** number of updates */
    public int numUpdates;
    /** smallest displacement metres */
    public float smallestDisplacement;
    /** max wait time ms */
    public long maxWaitTime;

    public LocationRequest(int versionCode, int priority, long interval, long fastestInterval,
            boolean explicitFastestInterval, long expirationTime, int numUpdates,
            float smallestDisplacement, long maxWaitTime) {
        this.versionCode = versionCode;
        this.priority = priority;
        this.interval = interval;
        this.fastestInterval = fastestInterval;
        this.explicitFastestInterval = explicitFastestInterval;
        this.expirationTime = expirationTime;
        this.numUpdates = numUpdates;
        this.smallestDisplacement = smallestDisplacement;
        this.maxWaitTime = maxWaitTime;
    }

    public int getVersionCode() {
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
