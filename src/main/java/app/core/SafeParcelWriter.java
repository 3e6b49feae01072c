/*
 * Each field starts with an int whose low 16 bits are the field id and whose high 16 bits are the
 * length. When the length is not known in advance, or is 0xffff or more, the high half is 0xffff
 * and a separate int holds the length. Variable-sized data is written with a zero length first and
 * patched once its end is known, so every begin call must be matched by a finish with the position
 * it returned. An object is the same kind of field under the fixed header id, wrapping its own
 * fields.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes safe-parcel objects: an object header (a 0x4f45 marker with the object's length) and
 * fields, each with a header of field id and length. SafeParcelReader reads the same layout.
 */
public final class SafeParcelWriter {
    private static final int OBJECT_HEADER = 0x00004f45;

    private SafeParcelWriter() {
    }

    /** Writes a field header with room for a length, returns the position after it. */
    private static int beginVariableData(Parcel parcel, int id) {
        // The id must fit in 16 bits, because it is ORed into the low half.
        parcel.writeInt(0xffff0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishVariableData(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // Seeks back to the length slot just before the data. For example, data running from
        // position 8 to 28 writes 20 at position 4, and then the position returns to 28.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xffff) {
            parcel.writeInt(0xffff0000 | id);
            parcel.writeInt(size);
        } else {
            // Short form: writeInt with id 3 writes 0x00040003, which is length 4 over id 3,
            // before the value.
            parcel.writeInt((size << 16) | id);
        }
    }

    public static int beginObjectHeader(Parcel parcel) {
        return beginVariableData(parcel, OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finishVariableData(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        writeHeader(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeFloat(Parcel parcel, int id, float value) {
        writeHeader(parcel, id, 4);
        parcel.writeFloat(value);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            // With writeNull false, a null leaves the field out entirely; with writeNull true, it
            // writes a header of length 0.
            if (writeNull) writeHeader(parcel, id, 0);
            return;
        }
        int start = beginVariableData(parcel, id);
        parcel.writeString(value);
        finishVariableData(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) writeHeader(parcel, id, 0);
            return;
        }
        int start = beginVariableData(parcel, id);
        value.writeToParcel(parcel, flags);
        finishVariableData(parcel, start);
    }

    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) writeHeader(parcel, id, 0);
            return;
        }
        int start = beginVariableData(parcel, id);
        parcel.writeInt(list.size());
        for (T item : list) {
            if (item == null) {
                parcel.writeInt(0);
            } else {
                // each item is length-prefixed so the reader can step over it
                int itemStart = parcel.dataPosition();
                // A placeholder that is later overwritten with the item's byte length; a null item
                // keeps a plain 0.
                parcel.writeInt(1);
                int dataStart = parcel.dataPosition();
                item.writeToParcel(parcel, 0);
                int end = parcel.dataPosition();
                parcel.setDataPosition(itemStart);
                parcel.writeInt(end - dataStart);
                parcel.setDataPosition(end);
            }
        }
        finishVariableData(parcel, start);
    }
}
