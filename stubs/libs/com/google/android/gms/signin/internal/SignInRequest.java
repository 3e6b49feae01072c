// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;

/** A sign-in request wrapping the account to resolve. */
public final class SignInRequest implements Parcelable {
    public static final Creator<SignInRequest> CREATOR = new app.core.SignInRequestCreator();

    /** version code */
    public final int versionCode;
    private final ResolveAccountRequest request;

    public SignInRequest(int versionCode, ResolveAccountRequest request) {
        this.versionCode = versionCode;
        this.request = request;
    }

    /** the account request */
    public ResolveAccountRequest getResolveAccountRequest() {
        return request;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        app.core.SignInRequestCreator.writeToParcel(this, dest, flags);
    }
}
