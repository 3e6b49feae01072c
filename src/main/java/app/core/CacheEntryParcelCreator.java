/*
 * Writes and reads a CacheEntryParcel in the SafeParcel layout: an object header, then field 1 (an
 * int version) and field 2 (a ParcelFileDescriptor). readFromParcel loops over fields until the
 * end position given by the header, so fields may arrive in any order and unknown ids are skipped.
 * A missing field keeps its default of 0 or null. The Parcelable.Creator methods delegate to the
 * typed readFromParcel and createArray.
 */
package app.core;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.cache.CacheEntryParcel;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class CacheEntryParcelCreator implements Parcelable.Creator {

    public static void writeToParcel(CacheEntryParcel entry, Parcel parcel, int flags) {
        // beginObjectHeader returns the position that finishObjectHeader later uses to write the
        // total length, so these two calls must enclose every field write.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, entry.version);
        SafeParcelWriter.writeParcelable(parcel, 2, entry.getFile(), flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public CacheEntryParcel readFromParcel(Parcel parcel) {
        // The returned value is the end position of this object's data and bounds the field loop
        // below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ParcelFileDescriptor file = null;
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;

                case 2:
                    file = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // If a field's declared length carried the read past end, the position overshoots. This
        // check then throws ParseException instead of returning a partly read entry.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new CacheEntryParcel(version, file);
        }
    }

    public CacheEntryParcel[] createArray(int size) {
        return new CacheEntryParcel[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
