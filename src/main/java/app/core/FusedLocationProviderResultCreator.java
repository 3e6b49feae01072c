/*
 * Serializes and deserializes FusedLocationProviderResult in the SafeParcel layout: an object
 * header followed by tagged fields, with the Status under field id 1 and the version code under id
 * 1000. write emits the header, then the fields, then finishes the header. read walks the fields
 * up to the recorded end. The Parcelable.Creator methods delegate to read and newResultArray.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.internal.FusedLocationProviderResult;

public class FusedLocationProviderResultCreator implements Parcelable.Creator {

    public static void write(FusedLocationProviderResult fusedLocationProviderResult, Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, fusedLocationProviderResult.getStatus(), flags, false);
        SafeParcelWriter.writeInt(parcel, 1000, fusedLocationProviderResult.getVersionCode());
        // Called last, so the header recorded at headerPosition covers every field written after
        // it.
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return read(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newResultArray(size);
    }

    public FusedLocationProviderResult read(Parcel parcel) {
        Status status = null;
        int versionCode = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);

        // Fields may come in any order, and unknown ids are skipped. Missing fields keep their
        // defaults, a null status and version 0.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);

            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // A field that runs past end leaves the position beyond it, and that is rejected here.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new FusedLocationProviderResult(versionCode, status);
        }

    }

    public FusedLocationProviderResult[] newResultArray(int size) {
        return new FusedLocationProviderResult[size];
    }

}
