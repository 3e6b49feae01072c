// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** An OAuth scope, held as its URI string. */
public final class Scope implements Parcelable {
    public final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && scopeUri.equals(((Scope) o).scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = app.core.SafeParcelWriter.beginObjectHeader(dest);
        // Only the URI, as field 2, is written here; Play services' Scope also writes its version
        // code as field 1.
        app.core.SafeParcelWriter.writeString(dest, 2, scopeUri, false);
        app.core.SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<Scope> CREATOR = new Creator<Scope>() {
        @Override
        public Scope createFromParcel(Parcel p) {
            int end = SafeParcelReader.validateObjectHeader(p);
            String uri = null;
            while (p.dataPosition() < end) {
                int h = SafeParcelReader.readHeader(p);
                if (SafeParcelReader.getFieldId(h) == 2) uri = SafeParcelReader.createString(p, h);
                else SafeParcelReader.skipUnknownField(p, h);
            }
            return new Scope(uri);
        }

        @Override
        public Scope[] newArray(int size) {
            return new Scope[size];
        }
    };
}
