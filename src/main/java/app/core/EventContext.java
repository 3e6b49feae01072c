/*
 * Abstracts where event recording gets its settings: a Preferences store for long values, a Config
 * with nullable typed lookups, and a NetworkState view. Android backs all of them with one
 * SharedPreferences file and the ConnectivityManager, and returns itself from every accessor.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Where events are recorded: the device environment and the configuration. */
public interface EventContext {
    Environment getEnvironment();

    Config getConfig();

    interface Environment {
        Preferences getPreferences();

        NetworkState getNetworkState();
    }

    interface Preferences {
        long getLong(String key, long defaultValue);

        void putLong(String key, long value);
    }

    interface Config {
        Long getLong(String key, Long defaultValue);

        Boolean getBoolean(String key, Boolean defaultValue);
    }

    /**
     * The Android context: preferences and configuration from a SharedPreferences file, network
     * state from the ConnectivityManager.
     */
    final class Android implements EventContext, Environment, Preferences, Config, NetworkState {
        private final Context context;
        private final SharedPreferences prefs;

        public Android(Context context, String name) {
            this.context = context;
            // MODE_PRIVATE keeps the file readable only by this app, and name chooses which file.
            this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        @Override public Environment getEnvironment() { return this; }
        @Override public Config getConfig() { return this; }
        @Override public Preferences getPreferences() { return this; }
        @Override public NetworkState getNetworkState() { return this; }
        @Override public long getLong(String key, long defaultValue) { return prefs.getLong(key, defaultValue); }
        /**
         * apply updates the in-memory value at once and writes to disk in the background, so a
         * following getLong already sees it.
         */
        @Override public void putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }
        @Override public Long getLong(String key, Long defaultValue) {
            // Overload resolution picks this Config version when the default is a boxed Long. An
            // absent key gives back that default, which may be null, instead of 0.
            return prefs.contains(key) ? Long.valueOf(prefs.getLong(key, 0L)) : defaultValue;
        }
        @Override public Boolean getBoolean(String key, Boolean defaultValue) {
            // Same rule for booleans: the stored value when the key exists, otherwise the given
            // default.
            return prefs.contains(key) ? Boolean.valueOf(prefs.getBoolean(key, false)) : defaultValue;
        }

        private NetworkInfo info() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        }

        /**
         * Each check asks for the active network anew, so results follow connectivity changes.
         * With no active network all four return false.
         */
        @Override public boolean isConnected() { NetworkInfo i = info(); return i != null && i.isConnected(); }
        @Override public boolean isWifi() { NetworkInfo i = info(); return i != null && i.getType() == ConnectivityManager.TYPE_WIFI; }
        @Override public boolean isWired() { NetworkInfo i = info(); return i != null && i.getType() == ConnectivityManager.TYPE_ETHERNET; }
        @Override public boolean isMobile() { NetworkInfo i = info(); return i != null && i.getType() == ConnectivityManager.TYPE_MOBILE; }
    }
}
