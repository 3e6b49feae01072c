/*
 * Static entry points into the Aptoide SDK. Each one first asks ConfigManager whether that feature
 * is enabled, and a disabled feature gives null or an empty list without calling the SDK. System
 * properties are read through reflection.
 */
package app.core;

import android.content.Context;

import cm.aptoide.pt.aptoidesdk.Aptoide;
import cm.aptoide.pt.aptoidesdk.entities.App;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

/**
 * The second catalogue (the Aptoide SDK): an app of it by identity, search and its featured list,
 * while the server configuration enables it; and the device's system properties.
 */
public final class ServiceStarter {

    private ServiceStarter() {
    }

    /** The Aptoide app of an identity whose source is that catalogue's; null otherwise. */
    public static App fetchApp(Context context, ApplicationIdentity identity) {
        // The source is matched by prefix, so any source starting with "aptoide" qualifies. All
        // checks run before any SDK call.
        if (identity == null || identity.getSource() == null || !identity.getSource().startsWith("aptoide")
                || !ConfigManager.isAptoideEnabled(context)) {
            return null;
        }
        try {
            // The item id must be a decimal long: "12345" is looked up as 12345, while "abc"
            // returns null.
            return Aptoide.getApp(Long.parseLong(identity.getItemId()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static ArrayList<App> searchApps(Context context, String query) {
        // Always a new mutable list, and an empty one when search is disabled, so callers can
        // iterate it without a null check.
        return ConfigManager.isAptoideSearchEnabled(context) ? new ArrayList<>(Aptoide.searchApps(query)) : new ArrayList<App>();
    }

    public static ArrayList<App> featuredApps(Context context) {
        return ConfigManager.isAptoideFeaturedEnabled(context) ? new ArrayList<>(Aptoide.getFeaturedApps()) : new ArrayList<App>();
    }

    /** A system property (android.os.SystemProperties), or the default when unset or unreadable. */
    public static String getSystemProperty(Context context, String key, String defaultValue) {
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection. Any failure on the way, from a missing class to a failed invoke, returns
            // the default.
            Class<?> c = Class.forName("android.os.SystemProperties");
            String value = (String) c.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
            // An empty value is treated like an unset one and replaced by the default.
            return value == null || value.isEmpty() ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
