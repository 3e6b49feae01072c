// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/** Result status: a code (0 or less is success), a message and an optional resolution. */
public final class Status implements app.core.Result, Parcelable {
    /** Internal error (code 8), the code remote failures map to as well. */
    public static final Status RESULT_INTERNAL_ERROR = new Status(8, null, null);

    public final int code;
    public final String message;
    public final PendingIntent pendingIntent;

    public Status(int code, String message, PendingIntent pendingIntent) {
        this.code = code;
        this.message = message;
        this.pendingIntent = pendingIntent;
    }

    public boolean isSuccess() {
        return code <= 0;
    }

    public int getStatusCode() {
        return code;
    }

    public String getStatusMessage() {
        return message;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Status)) return false;
        Status s = (Status) o;
        // Ignores the pending intent, unlike Play services' Status, whose equals also compares the
        // resolution.
        return code == s.code && (message == null ? s.message == null : message.equals(s.message));
    }

    @Override
    public int hashCode() {
        return code * 31 + (message == null ? 0 : message.hashCode());
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", message=" + message + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No version code is written here, while Play services' Status also parcels one as field
        // 1000 beside the code, message and intent.
        int start = app.core.SafeParcelWriter.beginObjectHeader(dest);
        app.core.SafeParcelWriter.writeInt(dest, 1, code);
        app.core.SafeParcelWriter.writeString(dest, 2, message, false);
        app.core.SafeParcelWriter.writeParcelable(dest, 3, pendingIntent, flags, false);
        app.core.SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel p) {
            int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(p);
            int code = 0;
            String message = null;
            PendingIntent intent = null;
            while (p.dataPosition() < end) {
                int h = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(p);
                switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(h)) {
                    case 1: code = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(p, h); break;
                    case 2: message = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(p, h); break;
                    case 3: intent = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(p, h, PendingIntent.CREATOR); break;
                    default: com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(p, h);
                }
            }
            return new Status(code, message, intent);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
