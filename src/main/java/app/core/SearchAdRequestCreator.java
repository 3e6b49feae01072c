/*
 * Writes and reads SearchAdRequestParcel objects in the SafeParcel layout, where each value is
 * stored under a numeric field id inside one object header. The writer emits ids 1 to 15 in order.
 * The reader loops over field headers up to the object's end, assigns each value by id, then
 * builds the object with the values in that order. As a Parcelable.Creator it lets Android rebuild
 * the object, and arrays of it, from a Parcel. Ids 10, 12 and 15 carry strings; the rest carry
 * ints.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.SearchAdRequestParcel;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class SearchAdRequestCreator implements Parcelable.Creator {
    /**
     * Field ids are the contract with readSearchAdRequest. Changing one here without changing the
     * matching case there would put a value in the wrong slot or drop it as unknown.
     */
    public static void writeSearchAdRequest(final SearchAdRequestParcel searchAdRequestParcel, final Parcel parcel, final int flags) {
        final int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, searchAdRequestParcel.versionCode);
        SafeParcelWriter.writeInt(parcel, 2, searchAdRequestParcel.anchorTextColor);
        SafeParcelWriter.writeInt(parcel, 3, searchAdRequestParcel.backgroundColor);
        SafeParcelWriter.writeInt(parcel, 4, searchAdRequestParcel.backgroundGradientBottom);
        SafeParcelWriter.writeInt(parcel, 5, searchAdRequestParcel.backgroundGradientTop);
        SafeParcelWriter.writeInt(parcel, 6, searchAdRequestParcel.borderColor);
        SafeParcelWriter.writeInt(parcel, 7, searchAdRequestParcel.borderThickness);
        SafeParcelWriter.writeInt(parcel, 8, searchAdRequestParcel.borderType);
        SafeParcelWriter.writeInt(parcel, 9, searchAdRequestParcel.callButtonColor);
        SafeParcelWriter.writeString(parcel, 10, searchAdRequestParcel.customChannels, false);
        SafeParcelWriter.writeInt(parcel, 11, searchAdRequestParcel.descriptionTextColor);
        SafeParcelWriter.writeString(parcel, 12, searchAdRequestParcel.fontFace, false);
        SafeParcelWriter.writeInt(parcel, 13, searchAdRequestParcel.headerTextColor);
        SafeParcelWriter.writeInt(parcel, 14, searchAdRequestParcel.headerTextSize);
        SafeParcelWriter.writeString(parcel, 15, searchAdRequestParcel.query, false);
        // Closes the object using the position returned by beginObjectHeader, so it must come
        // after every field is written.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
    
    @Override
    public Object createFromParcel(final Parcel parcel) {
        // Delegates to readSearchAdRequest, as newArray delegates to createArray.
        return this.readSearchAdRequest(parcel);
    }
    
    @Override
    public Object[] newArray(final int size) {
        return this.createArray(size);
    }
    
    public SearchAdRequestParcel readSearchAdRequest(final Parcel parcel) {
        // validateObjectHeader returns the position where this object's data ends; the loop below
        // reads field headers only up to it.
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each value starts at 0 or null, so an id absent from the parcel leaves that default in
        // the built object; ids may arrive in any order.
        int field1 = 0;
        int field2 = 0;
        int field3 = 0;
        int field4 = 0;
        int field5 = 0;
        int field6 = 0;
        int field7 = 0;
        int field8 = 0;
        int field9 = 0;
        String field10 = null;
        int field11 = 0;
        String field12 = null;
        int field13 = 0;
        int field14 = 0;
        String field15 = null;
        while (parcel.dataPosition() < end) {
            // Each header packs a field id with the field's size; getFieldId extracts the id.
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    field1 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 2: {
                    field2 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 3: {
                    field3 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 4: {
                    field4 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 5: {
                    field5 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 6: {
                    field6 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 7: {
                    field7 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 8: {
                    field8 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 9: {
                    field9 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 10: {
                    field10 = SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 11: {
                    field11 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 12: {
                    field12 = SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 13: {
                    field13 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 14: {
                    field14 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 15: {
                    field15 = SafeParcelReader.createString(parcel, header);
                    break;
                }
                // Ids outside 1 to 15 are skipped and stored in no field.
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
            }
        }
        // The loop exits once the position reaches end, so any mismatch here is an overshoot: a
        // field read ran past the object's declared size. The error reports the end position.
        if (parcel.dataPosition() != end) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Overread allowed size end=");
            sb.append(end);
            throw new SafeParcelReader.ParseException(sb.toString(), parcel);
        }
        // Arguments go in field id order, 1 to 15.
        return new SearchAdRequestParcel(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15);
    }
    
    /**
     * Returns an array of the given size with every element null.
     */
    public SearchAdRequestParcel[] createArray(final int size) {
        return new SearchAdRequestParcel[size];
    }
}
