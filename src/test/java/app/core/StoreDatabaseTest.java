/*
 * Exercises StoreDatabase's per-day package cache and its configuration table, and how
 * ConfigManager reads configuration through them. setUp clears the static instance, builds a new
 * database object, opens it writable and installs it as the static instance. Any code that reaches
 * StoreDatabase through instance therefore uses this one. The configuration test needs StubServer
 * running to answer the configuration fetch.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zenreren.stubs.StubServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreDatabaseTest {

    private Context context;
    private StoreDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing instance first keeps a database from an earlier test out of this one.
        StoreDatabase.instance = null;
        db = new StoreDatabase(context);
        db.database = db.getWritableDatabase();
        StoreDatabase.instance = db;
    }

    @Test
    public void cachingAListAgainUpdatesItsRowsInsteadOfAddingMore() {
        ArrayList<AppKey> keys = new ArrayList<>(Arrays.asList(new AppKey("com.a", "indus"), new AppKey("com.b", "indus")));
        db.cachePackagesForDay("apps/featured", "null", "null", keys);
        // The same two keys are cached twice under the same path and arguments, so two rows must
        // remain, not four.
        db.cachePackagesForDay("apps/featured", "null", "null", keys);
        assertEquals(2, db.countCachedPackages("apps/featured", "null", "null"));
    }

    @Test
    public void configurationComesFromTheServerThenFromTheCacheUntilItExpires() throws Exception {
        StubServer.start();
        // The table starts empty, so the next read has to go to the server.
        assertNull(db.getConfiguration("clientCacheExpiryInterval"));
        assertEquals(3600000, ConfigManager.getClientCacheExpiryInterval(context));
        // The fetch stores the whole configuration, including keys that were not asked for.
        assertEquals("1500", db.getConfiguration("splashScreenDelayInMillis"));

        // the stored value is used while it lasts; an expired one is fetched again
        db.setConfiguration("clientCacheExpiryInterval", "42");
        assertEquals(42, ConfigManager.getClientCacheExpiryInterval(context));
        // A negative expiry makes the next stored value already outdated, so the read below
        // fetches again and gets the server's value instead of 42.
        db.setConfigurationExpiry(-1000);
        db.setConfiguration("clientCacheExpiryInterval", "42");
        assertEquals(3600000, ConfigManager.getClientCacheExpiryInterval(context));
    }
}
