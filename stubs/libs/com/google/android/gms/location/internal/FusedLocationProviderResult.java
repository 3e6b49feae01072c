// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/** The status the fused location service answers a request with. */
public final class FusedLocationProviderResult implements app.core.Result, Parcelable {
    public static final Creator<FusedLocationProviderResult> CREATOR = new app.core.FusedLocationProviderResultCreator();

    private final int versionCode;
    private final Status status;

    public FusedLocationProviderResult(int versionCode, Status status) {
        this.versionCode = versionCode;
        this.status = status;
    }

    public int getVersionCode() {
        return versionCode;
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
        app.core.FusedLocationProviderResultCreator.write(this, dest, flags);
    }
}
