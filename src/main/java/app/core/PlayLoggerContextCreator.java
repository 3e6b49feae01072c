/*
 * Writes a logger context as safe-parcel field ids 1 to 10 (version, package, package version, log
 * source, account, logging id, two flags, source name and tier) and reads them back by id.
 * readFromParcel starts every value at a default, overwrites only the ids it finds, skips any
 * others, and then passes all ten values to the PlayLoggerContext constructor in field-id order.
 * The Creator overrides route to readFromParcel and createArray. The writer and the reader must
 * agree on each id and its type, because a value read with the wrong reader method would not
 * decode as the value that was written.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.playlog.internal.PlayLoggerContext;

public class PlayLoggerContextCreator implements Parcelable.Creator {
	public static void writeToParcel(PlayLoggerContext loggerContext, Parcel parcel, int flags) {
		// The returned start position is needed by finishObjectHeader once all ten fields are
		// written.
		int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, loggerContext.versionCode);
		SafeParcelWriter.writeString(parcel, 2, loggerContext.packageName, false);
		SafeParcelWriter.writeInt(parcel, 3, loggerContext.packageVersionCode);
		SafeParcelWriter.writeInt(parcel, 4, loggerContext.logSource);
		SafeParcelWriter.writeString(parcel, 5, loggerContext.uploadAccountName, false);
		SafeParcelWriter.writeString(parcel, 6, loggerContext.loggingId, false);
		SafeParcelWriter.writeBoolean(parcel, 7, loggerContext.logAndroidId);
		SafeParcelWriter.writeString(parcel, 8, loggerContext.logSourceName, false);
		SafeParcelWriter.writeBoolean(parcel, 9, loggerContext.isAnonymous);
		SafeParcelWriter.writeInt(parcel, 10, loggerContext.qosTier);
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

	public PlayLoggerContext readFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		int versionCode = 0;
		String packageName = null;
		int packageVersionCode = 0;
		int logSource = 0;
		String uploadAccountName = null;
		String loggingId = null;
		// logAndroidId starts as true, so a parcel without field 7 decodes as true. Every other
		// absent field decodes as 0, false or null.
		boolean logAndroidId = true;
		String logSourceName = null;
		boolean isAnonymous = false;
		int qosTier = 0;
		// Fields are matched by id, so the write order above does not constrain the read order.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
			case 1:
				versionCode = SafeParcelReader.readInt(parcel, header);
				break;
			case 2:
				packageName = SafeParcelReader.createString(parcel, header);
				break;
			case 3:
				packageVersionCode = SafeParcelReader.readInt(parcel, header);
				break;
			case 4:
				logSource = SafeParcelReader.readInt(parcel, header);
				break;
			case 5:
				uploadAccountName = SafeParcelReader.createString(parcel, header);
				break;
			case 6:
				loggingId = SafeParcelReader.createString(parcel, header);
				break;
			case 7:
				logAndroidId = SafeParcelReader.readBoolean(parcel, header);
				break;
			case 8:
				logSourceName = SafeParcelReader.createString(parcel, header);
				break;
			case 9:
				isAnonymous = SafeParcelReader.readBoolean(parcel, header);
				break;
			case 10:
				qosTier = SafeParcelReader.readInt(parcel, header);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
				break;
			}
		}
		// An end position that was overrun by a field read is rejected with a ParseException.
		if (parcel.dataPosition() != end) {
			throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
		}
		return new PlayLoggerContext(versionCode, packageName, packageVersionCode, logSource, uploadAccountName, loggingId,
				logAndroidId, logSourceName, isAnonymous, qosTier);
	}

	public PlayLoggerContext[] createArray(int size) {
		return new PlayLoggerContext[size];
	}
}
