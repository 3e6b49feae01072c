// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.playlog.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** Who logs: package, versions, log source, account, upload flags. Ten safe-parcel fields. */
public final class PlayLoggerContext implements Parcelable {
    public static final Creator<PlayLoggerContext> CREATOR = new app.core.PlayLoggerContextCreator();

    public final int ˊ;
    public final String ˋ;
    public final int ॱ;
    public final int ˎ;
    public final String ˏ;
    public final String ᐝ;
    public final boolean ʽ;
    public final String ʻ;
    public final boolean ॱॱ;
    public final int ʼ;

    public PlayLoggerContext(int versionCode, String packageName, int packageVersionCode, int logSource,
            String uploadAccountName, String loggingId, boolean logAndroidId, String logSourceName,
            boolean isAnonymous, int qosTier) {
        this.ˊ = versionCode;
        this.ˋ = packageName;
        this.ॱ = packageVersionCode;
        this.ˎ = logSource;
        this.ˏ = uploadAccountName;
        this.ᐝ = loggingId;
        this.ʽ = logAndroidId;
        this.ʻ = logSourceName;
        this.ॱॱ = isAnonymous;
        this.ʼ = qosTier;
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
