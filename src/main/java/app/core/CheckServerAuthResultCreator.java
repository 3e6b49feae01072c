/*
 * Writes a server auth check result as safe-parcel field ids 1 to 3 (version, new-auth-code flag
 * and scope list) and rebuilds it from the same ids. Parcelable.Creator calls go through
 * createFromParcel and newArray to readFromParcel and createArray.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.CheckServerAuthResult;

import java.util.ArrayList;

public class CheckServerAuthResultCreator implements Parcelable.Creator {
	public static void writeToParcel(CheckServerAuthResult result, Parcel parcel, int flags) {
		int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, result.versionCode);
		SafeParcelWriter.writeBoolean(parcel, 2, result.newAuthCodeRequired);
		// The scopes are written as a typed list, which is the form that the field 3 case reads
		// back with Scope.CREATOR.
		SafeParcelWriter.writeTypedList(parcel, 3, result.scopes, false);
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

	public CheckServerAuthResult readFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		int versionCode = 0;
		boolean newAuthCodeRequired = false;
		// If field 3 is absent, scopes stays null rather than becoming an empty list, and the
		// constructor receives that null.
		ArrayList scopes = null;
		// Each header gives an id and a size, so ids this reader does not handle are skipped by
		// that size and the loop moves on to the next field.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
			case 1:
				versionCode = SafeParcelReader.readInt(parcel, header);
				break;
			case 2:
				newAuthCodeRequired = SafeParcelReader.readBoolean(parcel, header);
				break;
			case 3:
				scopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
				break;
			}
		}
		// The position must land exactly on the end that validateObjectHeader returned; going past
		// it means a field ran beyond this object's bounds.
		if (parcel.dataPosition() != end) {
			throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
		}
		return new CheckServerAuthResult(versionCode, newAuthCodeRequired, scopes);
	}

	public CheckServerAuthResult[] createArray(int size) {
		return new CheckServerAuthResult[size];
	}
}
