/*
 * Writes a sign-in request as a safe-parcel object with field 1 for the version and field 2 for a
 * nested resolve-account request, and rebuilds it from those ids. The Creator overrides forward to
 * readFromParcel and createArray.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.SignInRequest;

public class SignInRequestCreator implements Parcelable.Creator {
	public static void writeToParcel(SignInRequest signInRequest, Parcel parcel, int flags) {
		int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, signInRequest.versionCode);
		// Field 2 nests the resolve-account request as its own parcelable, and readFromParcel
		// rebuilds it with ResolveAccountRequest.CREATOR.
		SafeParcelWriter.writeParcelable(parcel, 2, signInRequest.getResolveAccountRequest(), flags, false);
		SafeParcelWriter.finishObjectHeader(parcel, headerStart);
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
		int end = SafeParcelReader.validateObjectHeader(parcel);
		int versionCode = 0;
		// This value stays null when the parcel carries no field 2, and the null is passed on to
		// the constructor.
		ResolveAccountRequest resolveAccountRequest = null;
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
			case 1:
				versionCode = SafeParcelReader.readInt(parcel, header);
				break;
			case 2:
				resolveAccountRequest = SafeParcelReader.createParcelable(parcel, header, ResolveAccountRequest.CREATOR);
				break;
			default:
				// Unknown ids are skipped using the size in their header, so the position stays
				// aligned for the next field.
				SafeParcelReader.skipUnknownField(parcel, header);
				break;
			}
		}
		// The position must end exactly at end; landing beyond it means a read overran this
		// object.
		if (parcel.dataPosition() != end) {
			throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
		}
		return new SignInRequest(versionCode, resolveAccountRequest);
	}
}
