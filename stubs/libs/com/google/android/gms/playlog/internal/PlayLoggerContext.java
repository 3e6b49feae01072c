// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.playlog.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** Who logs: package, versions, log source, account, upload flags. Ten safe-parcel fields. */
public final class PlayLoggerContext implements Parcelable {
    public static final Creator<PlayLoggerContext> CREATOR = new app.core.PlayLoggerContextCreator();

    public final int versionCode;
    public final String packageName;
    public final int packageVersionCode;
    public final int logSource;
    public final String uploadAccountName;
    public final String loggingId;
    public final boolean logAndroidId;
    public final String logSourceName;
    public final boolean isAnonymous;
    public final int qosTier;

    public PlayLoggerContext(int versionCode, String packageName, int packageVersionCode, int logSource,
            String uploadAccountName, String loggingId, boolean logAndroidId, String logSourceName,
            boolean isAnonymous, int qosTier) {
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.packageVersionCode = packageVersionCode;
        this.logSource = logSource;
        this.uploadAccountName = uploadAccountName;
        this.loggingId = loggingId;
        this.logAndroidId = logAndroidId;
        this.logSourceName = logSourceName;
        this.isAnonymous = isAnonymous;
        this.qosTier = qosTier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        app.core.PlayLoggerContextCreator.writeToParcel(this, dest, flags);
    }
}
