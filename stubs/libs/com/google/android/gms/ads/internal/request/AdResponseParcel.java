// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.request;

/**
 * An ad server's answer: error code ˏ (-2 when an ad came), base URL ˎ, HTML ˋ, passback URL ॱᐝ,
 * the renderer flags ॱॱ (mediation), ॱˎ (native), ᐝॱ (measured), and the values a result copies.
 */
public class AdResponseParcel {
    public int ˏ;
    public String ˎ;
    public String ˋ;
    public String ॱᐝ;
    public boolean ॱॱ;
    public boolean ॱˎ;
    public boolean ᐝॱ;
    /** Orientation. */
    public int ͺ = -1;
    /** Refresh interval, ms. */
    public long ˏॱ = -1;
    /** Interstitial timeout, ms. */
    public long ʽ = -1;
    /** Time the response was made, ms. */
    public long ᐝ;
    /** Time the ad was fetched, ms. */
    public long ˋॱ;
    /** Active-view data. */
    public String ॱˊ;
    /** Custom rendering allowed. */
    public boolean ˎˎ;
    /** Ad unit the response is for. */
    public String ˍ;
    /** The ad's JSON. */
    public String ˏˎ;

    public AdResponseParcel(int errorCode) {
        this.ˏ = errorCode;
    }
}
