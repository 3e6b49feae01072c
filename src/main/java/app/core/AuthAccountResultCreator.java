package app.core;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.signin.internal.AuthAccountResult;

public class AuthAccountResultCreator implements Parcelable.Creator {
	/**
	 * Ids 1 to 3 must match readFromParcel. Field 2 comes from a method call, not a field.
	 */
	public static void writeToParcel(AuthAccountResult result, Parcel parcel, int flags) {
		int headerStart = ParcelWriter.beginObject(parcel);
		ParcelWriter.writeInt(parcel, 1, result.ˎ);
		ParcelWriter.writeInt(parcel, 2, result.ˋ());
		ParcelWriter.writeParcelable(parcel, 3, result.ॱ(), flags, false);
		ParcelWriter.endObject(parcel, headerStart);
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return readFromParcel(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public AuthAccountResult readFromParcel(Parcel parcel) {
		int end = zza.ˎ(parcel);
		int versionCode = 0;
		int code = 0;
		// Stays null when field 3 is absent, and the result is built with that null.
		Intent intent = null;
		while (parcel.dataPosition() < end) {
			int header = zza.ॱ(parcel);
			switch (zza.ˏ(header)) {
			case 1:
				versionCode = zza.ˎ(parcel, header);
				break;
			case 2:
				code = zza.ˎ(parcel, header);
				break;
			case 3:
				intent = zza.ˋ(parcel, header, Intent.CREATOR);
				break;
			default:
				zza.ˋ(parcel, header);
				break;
			}
		}
		// Reading past end throws instead of returning partial data.
		if (parcel.dataPosition() != end) {
			throw new zza.zza_2("Overread allowed size end=" + end, parcel);
		}
		return new AuthAccountResult(versionCode, code, intent);
	}

	public AuthAccountResult[] createArray(int size) {
		return new AuthAccountResult[size];
	}
}
