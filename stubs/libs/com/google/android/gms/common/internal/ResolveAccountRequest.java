// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Asks to resolve an account: the account name and the session it belongs to. */
public final class ResolveAccountRequest implements Parcelable {
    public final String accountName;
    public final int sessionId;

    public ResolveAccountRequest(String accountName, int sessionId) {
        this.accountName = accountName;
        this.sessionId = sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = app.core.SafeParcelWriter.beginObjectHeader(dest);
        // Field 2 holds the account name as a plain string in this stub, whereas Play services'
        // ResolveAccountRequest puts an Account parcelable there and a version code in field 1.
        app.core.SafeParcelWriter.writeString(dest, 2, accountName, false);
        app.core.SafeParcelWriter.writeInt(dest, 3, sessionId);
        app.core.SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<ResolveAccountRequest> CREATOR = new Creator<ResolveAccountRequest>() {
        @Override
        public ResolveAccountRequest createFromParcel(Parcel p) {
            int end = SafeParcelReader.validateObjectHeader(p);
            String name = null;
            int session = 0;
            while (p.dataPosition() < end) {
                int h = SafeParcelReader.readHeader(p);
                switch (SafeParcelReader.getFieldId(h)) {
                    case 2: name = SafeParcelReader.createString(p, h); break;
                    case 3: session = SafeParcelReader.readInt(p, h); break;
                    default: SafeParcelReader.skipUnknownField(p, h);
                }
            }
            return new ResolveAccountRequest(name, session);
        }

        @Override
        public ResolveAccountRequest[] newArray(int size) {
            return new ResolveAccountRequest[size];
        }
    };
}
