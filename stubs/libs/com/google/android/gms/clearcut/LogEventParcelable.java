// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.clearcut;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.playlog.internal.PlayLoggerContext;

/** One log event for the clearcut logger: its logger context and the event bytes. */
public final class LogEventParcelable implements Parcelable {
    public final PlayLoggerContext context;
    public final byte[] logEventBytes;

    public LogEventParcelable(PlayLoggerContext context, byte[] logEventBytes) {
        this.context = context;
        this.logEventBytes = logEventBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = app.core.SafeParcelWriter.beginObjectHeader(dest);
        app.core.SafeParcelWriter.writeParcelable(dest, 2, context, flags, false);
        // The event bytes go inside a nested object header rather than under a numbered field, so
        // the reader matches them by that header's id; Play services' LogEventParcelable writes
        // them as an ordinary numbered field.
        int bytes = app.core.SafeParcelWriter.beginObjectHeader(dest);
        dest.writeByteArray(logEventBytes);
        app.core.SafeParcelWriter.finishObjectHeader(dest, bytes);
        app.core.SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<LogEventParcelable> CREATOR = new Creator<LogEventParcelable>() {
        @Override
        public LogEventParcelable createFromParcel(Parcel p) {
            int end = SafeParcelReader.validateObjectHeader(p);
            PlayLoggerContext context = null;
            byte[] bytes = null;
            while (p.dataPosition() < end) {
                int h = SafeParcelReader.readHeader(p);
                if (SafeParcelReader.getFieldId(h) == 2) {
                    context = SafeParcelReader.createParcelable(p, h, PlayLoggerContext.CREATOR);
                } else if (SafeParcelReader.getFieldId(h) == 0x4f45) {
                    int size = SafeParcelReader.readSize(p, h);
                    int pos = p.dataPosition();
                    bytes = p.createByteArray();
                    p.setDataPosition(pos + size);
                } else {
                    SafeParcelReader.skipUnknownField(p, h);
                }
            }
            return new LogEventParcelable(context, bytes);
        }

        @Override
        public LogEventParcelable[] newArray(int size) {
            return new LogEventParcelable[size];
        }
    };
}
