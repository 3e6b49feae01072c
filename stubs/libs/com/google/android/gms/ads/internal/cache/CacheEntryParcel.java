// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.cache;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import app.core.CacheEntryParcelCreator;

/** A cached ad resource: its version and the file it is in. */
public class CacheEntryParcel implements Parcelable {
    public static final CacheEntryParcelCreator CREATOR = new CacheEntryParcelCreator();
    public final int version;
    private final ParcelFileDescriptor file;

    public CacheEntryParcel(int version, ParcelFileDescriptor file) {
        this.version = version;
        this.file = file;
    }

    public ParcelFileDescriptor getFile() {
        return file;
    }

    @Override
    public int describeContents() {
        return Parcelable.CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        CacheEntryParcelCreator.writeToParcel(this, parcel, flags);
    }
}
