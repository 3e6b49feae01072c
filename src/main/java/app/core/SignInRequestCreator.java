package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.signin.internal.SignInRequest;

public class SignInRequestCreator implements Parcelable.Creator {
	/**
	 * Ids 1 and 2 must match readFromParcel. Field 2 is written from a method result.
	 */
	public static void writeToParcel(SignInRequest signInRequest, Parcel parcel, int flags) {
		int headerStart = ParcelWriter.beginObject(parcel);
		ParcelWriter.writeInt(parcel, 1, signInRequest.ˊ);
		ParcelWriter.writeParcelable(parcel, 2, signInRequest.ˊ(), flags, false);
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

	public SignInRequest[] createArray(int size) {
		return new SignInRequest[size];
	}

	public SignInRequest readFromParcel(Parcel parcel) {
		int end = zza.ˎ(parcel);
		int versionCode = 0;
		// Stays null if field 2 is absent, and the request is built with it null.
		ResolveAccountRequest resolveAccountRequest = null;
		while (parcel.dataPosition() < end) {
			int header = zza.ॱ(parcel);
			switch (zza.ˏ(header)) {
			case 1:
				versionCode = zza.ˎ(parcel, header);
				break;
			case 2:
				resolveAccountRequest = zza.ˋ(parcel, header, ResolveAccountRequest.CREATOR);
				break;
			default:
				zza.ˋ(parcel, header);
				break;
			}
		}
		// Reading past end throws instead of building a SignInRequest from partial data.
		if (parcel.dataPosition() != end) {
			throw new zza.zza_2("Overread allowed size end=" + end, parcel);
		}
		return new SignInRequest(versionCode, resolveAccountRequest);
	}
}
