// Stand-in for part of Play services (not served by any registry): only the members the app's code calls.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The safe-parcel reader under the short names CacheEntryParcelCreator and SearchAdRequestCreator
 * call it by: SafeParcelReader does the reading.
 */
public final class zza {
    private zza() {
    }

    /** Reads a field header. */
    public static int ॱ(Parcel parcel) {
        return SafeParcelReader.readHeader(parcel);
    }

    /** The field id of a header. */
    public static int ˏ(int header) {
        return SafeParcelReader.getFieldId(header);
    }

    /** Reads the object header and gives the position the object ends at. */
    public static int ˎ(Parcel parcel) {
        return SafeParcelReader.validateObjectHeader(parcel);
    }

    public static int ˎ(Parcel parcel, int header) {
        return SafeParcelReader.readInt(parcel, header);
    }

    public static String ॱॱ(Parcel parcel, int header) {
        return SafeParcelReader.createString(parcel, header);
    }

    public static <T extends Parcelable> T ˋ(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return SafeParcelReader.createParcelable(parcel, header, creator);
    }

    /** Skips a field this reader does not know. */
    public static void ˋ(Parcel parcel, int header) {
        SafeParcelReader.skipUnknownField(parcel, header);
    }

    public static class zza_2 extends SafeParcelReader.ParseException {
        public zza_2(String message, Parcel parcel) {
            super(message, parcel);
        }
    }
}
