// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.List;

/** Whether a new server auth code is needed, and for which scopes. */
public final class CheckServerAuthResult implements Parcelable {
    public static final Creator<CheckServerAuthResult> CREATOR = new app.core.CheckServerAuthResultCreator();

    /** version code */
    public final int versionCode;
    /** new auth code required */
    public final boolean newAuthCodeRequired;
    /** scopes */
    public final List<Scope> scopes;

    public CheckServerAuthResult(int versionCode, boolean newAuthCodeRequired, List<Scope> scopes) {
        this.versionCode = versionCode;
        this.newAuthCodeRequired = newAuthCodeRequired;
        this.scopes = scopes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        app.core.CheckServerAuthResultCreator.writeToParcel(this, dest, flags);
    }
}
