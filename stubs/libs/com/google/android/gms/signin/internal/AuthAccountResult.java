// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/** Result of an auth-account step: version, a connection code and the resolution intent. */
public final class AuthAccountResult implements Parcelable {
    public static final Creator<AuthAccountResult> CREATOR = new app.core.AuthAccountResultCreator();

    /** version code */
    public final int versionCode;
    private final int code;
    private final Intent intent;

    public AuthAccountResult(int versionCode, int code, Intent intent) {
        this.versionCode = versionCode;
        this.code = code;
        this.intent = intent;
    }

    /** connection result code */
    public int getConnectionResultCode() {
        return code;
    }

    /** resolution intent */
    public Intent getRawAuthResolutionIntent() {
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        app.core.AuthAccountResultCreator.writeToParcel(this, dest, flags);
    }
}
