/*
 * Serialises a location request into a safe-parcel object and rebuilds it from one. writeToParcel
 * emits field ids 1 to 8 plus a version field with id 1000. readFromParcel starts from fixed
 * defaults and overwrites only the ids that are present, then passes all nine values to the
 * LocationRequest constructor. The Creator overrides route to readFromParcel and createArray.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;

public class LocationRequestCreator implements Parcelable.Creator {
	public static void writeToParcel(LocationRequest locationRequest, Parcel dest, int flags) {
		int headerStart = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeInt(dest, 1, locationRequest.priority);
		SafeParcelWriter.writeLong(dest, 2, locationRequest.interval);
		SafeParcelWriter.writeLong(dest, 3, locationRequest.fastestInterval);
		SafeParcelWriter.writeBoolean(dest, 4, locationRequest.explicitFastestInterval);
		SafeParcelWriter.writeLong(dest, 5, locationRequest.expirationTime);
		SafeParcelWriter.writeInt(dest, 6, locationRequest.numUpdates);
		SafeParcelWriter.writeFloat(dest, 7, locationRequest.smallestDisplacement);
		// Id 1000 is written between fields 7 and 8. Because the reader dispatches on id, this
		// placement has no effect on decoding.
		SafeParcelWriter.writeInt(dest, 1000, locationRequest.getVersionCode());
		SafeParcelWriter.writeLong(dest, 8, locationRequest.maxWaitTime);
		SafeParcelWriter.finishObjectHeader(dest, headerStart);
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return readFromParcel(parcel);
	}

	public LocationRequest readFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		// Version stays 0 when the parcel carries no field 1000.
		int version = 0;

		// These starting values are what the built request receives for any absent id. For
		// example, a parcel holding only field 1 keeps the other seven defaults shown here.
		int priority = 102;
		long interval = 3600000L;
		long fastestInterval = 600000L;
		boolean explicitFastestInterval = false;
		long expirationTime = Long.MAX_VALUE;
		int numUpdates = Integer.MAX_VALUE;
		float smallestDisplacement = 0.0F;
		long maxWaitTime = 0L;

		// The loop reads header by header until the position reaches end, so fields may arrive in
		// any order.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
			case 1:
				priority = SafeParcelReader.readInt(parcel, header);
				break;
			case 2:
				interval = SafeParcelReader.readLong(parcel, header);
				break;
			case 3:
				fastestInterval = SafeParcelReader.readLong(parcel, header);
				break;
			case 4:
				explicitFastestInterval = SafeParcelReader.readBoolean(parcel, header);
				break;
			case 5:
				expirationTime = SafeParcelReader.readLong(parcel, header);
				break;
			case 6:
				numUpdates = SafeParcelReader.readInt(parcel, header);
				break;
			case 7:
				smallestDisplacement = SafeParcelReader.readFloat(parcel, header);
				break;
			case 8:
				maxWaitTime = SafeParcelReader.readLong(parcel, header);
				break;
			case 1000:
				version = SafeParcelReader.readInt(parcel, header);
				break;
			default:
				// Unknown ids are skipped using the size stored in their header, which keeps the
				// position aligned for the next field.
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		// A position past end means a read overran the object, so a ParseException is thrown
		// instead of building a request.
		if (parcel.dataPosition() != end) {
			throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
		} else {
			return new LocationRequest(version, priority, interval, fastestInterval, explicitFastestInterval,
					expirationTime, numUpdates, smallestDisplacement, maxWaitTime);
		}
	}

	public LocationRequest[] createArray(int size) {
		return new LocationRequest[size];
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}
}
