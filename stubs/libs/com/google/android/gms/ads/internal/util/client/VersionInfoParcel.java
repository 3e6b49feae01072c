// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.util.client;

/**
 * Holds nothing in this stub, unlike Play services' VersionInfoParcel, which carries the SDK's
 * version string.
 */
public class VersionInfoParcel {
}
