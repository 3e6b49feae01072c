// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** The answer to a location-settings check: a status. */
public final class LocationSettingsResult implements app.core.Result, Parcelable {
    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = app.core.SafeParcelWriter.beginObjectHeader(dest);
        // Only the status, as field 1, is written here; Play services' LocationSettingsResult also
        // writes the location settings states as field 2.
        app.core.SafeParcelWriter.writeParcelable(dest, 1, status, flags, false);
        app.core.SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<LocationSettingsResult> CREATOR = new Creator<LocationSettingsResult>() {
        @Override
        public LocationSettingsResult createFromParcel(Parcel p) {
            int end = SafeParcelReader.validateObjectHeader(p);
            Status status = null;
            while (p.dataPosition() < end) {
                int h = SafeParcelReader.readHeader(p);
                if (SafeParcelReader.getFieldId(h) == 1) status = SafeParcelReader.createParcelable(p, h, Status.CREATOR);
                else SafeParcelReader.skipUnknownField(p, h);
            }
            return new LocationSettingsResult(status);
        }

        @Override
        public LocationSettingsResult[] newArray(int size) {
            return new LocationSettingsResult[size];
        }
    };
}
