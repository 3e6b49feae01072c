/*
 * One static rewrite that callers pass each URL through before a request. The property is read on
 * every call, so a change made while the app runs applies to the next URL resolved.
 */
package app.core;

/**
 * The one setting that points the app's servers elsewhere: the system property
 * {@value #SETTING}, a base URL such as http://127.0.0.1:8080. When it is set, every URL the
 * app calls goes to that base with the original host as the first path segment
 * (https://api.store.example/apps/x becomes http://127.0.0.1:8080/api.store.example/apps/x).
 * When it is unset, the URLs stay as the code names them.
 */
public final class ServerUrls {

    public static final String SETTING = "zenreren.server";

    private ServerUrls() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(SETTING);
        // Position of the scheme separator. A URL without "://" is returned unchanged even when a
        // base is set.
        int hostStart = url.indexOf("://");
        if (base == null || base.isEmpty() || hostStart < 0) {
            return url;
        }
        return base + "/" + url.substring(hostStart + 3);
    }
}
