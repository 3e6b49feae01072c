// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.SearchAdRequestCreator;

/** A search ad request's settings (colours, sizes, fonts and the query), as fields 1 to 15. */
public class SearchAdRequestParcel implements Parcelable {
    public static final SearchAdRequestCreator CREATOR = new SearchAdRequestCreator();
    public final int ˏ, ˊ, ˋ, ˎ, ॱ, ʼ, ᐝ, ʻ, ʽ;
    public final String ॱॱ;
    public final int ॱˊ;
    public final String ˏॱ;
    public final int ͺ, ˊॱ;
    public final String ˋॱ;

    public SearchAdRequestParcel(int f1, int f2, int f3, int f4, int f5, int f6, int f7, int f8, int f9, String f10, int f11, String f12, int f13, int f14, String f15) {
        ˏ = f1; ˊ = f2; ˋ = f3; ˎ = f4; ॱ = f5; ʼ = f6; ᐝ = f7; ʻ = f8; ʽ = f9;
        ॱॱ = f10; ॱˊ = f11; ˏॱ = f12; ͺ = f13; ˊॱ = f14; ˋॱ = f15;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        SearchAdRequestCreator.writeSearchAdRequest(this, parcel, flags);
    }
}
