// Stand-in for part of Play services (not served by any registry): only the members the app's code calls.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the safe-parcel format app.core.ParcelWriter writes: an object header (id 0x4F45 and the
 * object's size), then fields, each a header int (size << 16 | field id; a size of 0xFFFF means
 * the size follows as an int) and its data.
 */
public final class zza {
    private zza() {
    }

    /** Reads a field header. */
    public static int ॱ(Parcel parcel) {
        return parcel.readInt();
    }

    /** The field id of a header. */
    public static int ˏ(int header) {
        return header & 0xFFFF;
    }

    private static int size(Parcel parcel, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : (header >> 16) & 0xFFFF;
    }

    /** Reads the object header and gives the position the object ends at. */
    public static int ˎ(Parcel parcel) {
        int header = ॱ(parcel);
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (ˏ(header) != 0x4F45) {
            throw new zza_2("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new zza_2("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    public static int ˎ(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size != 4) {
            throw new zza_2("Expected size 4 got " + size + " (0x" + Integer.toHexString(size) + ")", parcel);
        }
        return parcel.readInt();
    }

    public static String ॱॱ(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T extends Parcelable> T ˋ(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Skips a field this reader does not know. */
    public static void ˋ(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static class zza_2 extends RuntimeException {
        public zza_2(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
