/*
 * Converts sign-in auth account results to and from a parcel in the safe-parcel layout.
 * writeToParcel writes field ids 1 to 3 inside one object header, and readFromParcel reads back
 * whichever of those ids it finds. The two Parcelable.Creator overrides hand off to readFromParcel
 * and createArray.
 */
package app.core;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.AuthAccountResult;

public class AuthAccountResultCreator implements Parcelable.Creator {
	public static void writeToParcel(AuthAccountResult result, Parcel parcel, int flags) {
		// The start position is kept so that finishObjectHeader can close this object after all
		// fields are written.
		int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, result.versionCode);
		SafeParcelWriter.writeInt(parcel, 2, result.getConnectionResultCode());
		SafeParcelWriter.writeParcelable(parcel, 3, result.getRawAuthResolutionIntent(), flags, false);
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

	public AuthAccountResult readFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		int versionCode = 0;
		int code = 0;
		Intent intent = null;
		// Fields are matched by id, not by position, so their order in the parcel does not matter.
		// A field that is missing keeps its initial value; for example, a parcel with no field 3
		// yields a null intent.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
			case 1:
				versionCode = SafeParcelReader.readInt(parcel, header);
				break;
			case 2:
				code = SafeParcelReader.readInt(parcel, header);
				break;
			case 3:
				intent = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
				break;
			}
		}
		// Ending anywhere but exactly at end means a field read went past this object's bounds,
		// and the object is rejected instead of being returned half-read.
		if (parcel.dataPosition() != end) {
			throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
		}
		return new AuthAccountResult(versionCode, code, intent);
	}

	public AuthAccountResult[] createArray(int size) {
		return new AuthAccountResult[size];
	}
}
