// Stand-in for Crashlytics' crash-report file type (the Crashlytics SDK is not served by Maven
// Central). The app only holds references of this type; nothing calls its members.
package com.crashlytics.android.core;

public interface Report {
}
