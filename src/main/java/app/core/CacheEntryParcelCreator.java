package app.core;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.cache.CacheEntryParcel;
import com.google.android.gms.common.internal.safeparcel.zza;

public class CacheEntryParcelCreator implements Parcelable.Creator {

    /**
     * Field 1 is written as an int and field 2 as a parcelable. Both sit inside a header that
     * records the object's length, which lets the reader find the end.
     */
    public static void writeToParcel(CacheEntryParcel cacheentryparcel, Parcel parcel, int i) {
        int j = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, cacheentryparcel.ˏ);
        ParcelWriter.writeParcelable(parcel, 2, cacheentryparcel.ˎ(), i, false);
        ParcelWriter.finishObjectHeader(parcel, j);
    }

    public CacheEntryParcel readFromParcel(Parcel parcel) {
        int end = zza.ˎ(parcel);
        ParcelFileDescriptor parcelfiledescriptor = null;
        int i = 0;
        // Field ids are read until the recorded end. Unknown ids are skipped, so extra fields are
        // tolerated.
        while (parcel.dataPosition() < end) {
            int j = zza.ॱ(parcel);
            switch (zza.ˏ(j)) {
                case 1:
                    i = zza.ˎ(parcel, j);
                    break;

                case 2:
                    parcelfiledescriptor = zza.ˋ(parcel, j, ParcelFileDescriptor.CREATOR);
                    break;

                default:
                    zza.ˋ(parcel, j);
                    break;
            }
        }
        // Ending past the recorded end means a field read beyond its size. That case is thrown
        // instead of returning a partial object.
        if (parcel.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, parcel);
        } else {
            return new CacheEntryParcel(i, parcelfiledescriptor);
        }
    }

    public CacheEntryParcel[] createArray(int i) {
        return new CacheEntryParcel[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }
}
