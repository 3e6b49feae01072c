// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.SearchAdRequestCreator;

/** A search ad request's settings (colours, sizes, fonts and the query), as fields 1 to 15. */
public class SearchAdRequestParcel implements Parcelable {
    public static final SearchAdRequestCreator CREATOR = new SearchAdRequestCreator();
    public final int versionCode, anchorTextColor, backgroundColor, backgroundGradientBottom, backgroundGradientTop, borderColor, borderThickness, borderType, callButtonColor;
    public final String customChannels;
    public final int descriptionTextColor;
    public final String fontFace;
    public final int headerTextColor, headerTextSize;
    public final String query;

    public SearchAdRequestParcel(int versionCode, int anchorTextColor, int backgroundColor, int backgroundGradientBottom, int backgroundGradientTop, int borderColor, int borderThickness, int borderType, int callButtonColor, String customChannels, int descriptionTextColor, String fontFace, int headerTextColor, int headerTextSize, String query) {
        this.versionCode = versionCode; this.anchorTextColor = anchorTextColor; this.backgroundColor = backgroundColor; this.backgroundGradientBottom = backgroundGradientBottom; this.backgroundGradientTop = backgroundGradientTop; this.borderColor = borderColor; this.borderThickness = borderThickness; this.borderType = borderType; this.callButtonColor = callButtonColor;
        this.customChannels = customChannels; this.descriptionTextColor = descriptionTextColor; this.fontFace = fontFace; this.headerTextColor = headerTextColor; this.headerTextSize = headerTextSize; this.query = query;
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
