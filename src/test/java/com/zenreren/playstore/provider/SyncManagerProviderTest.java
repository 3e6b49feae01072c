/*
 * Exercises SyncManagerProvider through the ContentResolver against StubServer: catalogue lists
 * and their cache, single items, provider calls, configuration, first-start registration, the data
 * models, install history, the second catalogue and item updates. setUp clears the static database
 * singletons so each test works on a fresh database. Most tests then call startProvider, which
 * waits for the provider's first-start background work before the first query. List queries pass a
 * selection built by feed, and the small helpers read names, run calls on a worker thread, or
 * write configuration rows.
 */
package com.zenreren.playstore.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.zenreren.playstore.model.ForYouItem;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.stubs.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.core.AnalyticsDbHelper;
import app.core.Prefs;
import app.core.StartupTask;
import app.core.StoreContract.ProviderUris;
import app.core.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerProviderTest {

    /**
     * The resolver of the shared Robolectric application. Its queries reach the provider
     * registered in startProvider.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Clearing the static instances forces the database helpers to be recreated. Without this,
        // the previous test's database would carry over.
        StoreDatabase.instance = null;
        AnalyticsDbHelper.instance = null;
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Starts the provider as Android does and waits for its first-start work (user id, token, configuration). */
    private void startProvider() throws Exception {
        // Registers the provider under its authority and runs its onCreate, which starts the
        // first-start work.
        Robolectric.setupContentProvider(SyncManagerProvider.class, "com.zenreren.playstore.provider");
        // Polls up to 100 × 100 ms = 10 s until a user id is stored, a configuration value for
        // "aptoideEnabled" exists, and the registration table has a row. There is no assert here,
        // so a timeout surfaces in the test's own checks. It reads StoreDatabase.instance
        // directly, so it relies on the provider's creation having set it.
        for (int i = 0; i < 100 && !(Prefs.hasUserId() && StoreDatabase.instance.getConfiguration("aptoideEnabled") != null
                && StoreDatabase.instance.database.query("registration", null, null, null, null, null, null).getCount() > 0); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Every value is quoted, source is always 'null', and "null" stands for an unset item id,
     * category or paid flag. For example, feed("null", "1", "null", 1, 2, 0) asks for category 1,
     * starting at position 1, two rows.
     */
    private static String feed(String itemId, String category, String paid, int start, int limit, int filterLevel) {
        return "item_id = '" + itemId + "' AND source = 'null' AND category = '" + category + "' AND paid = '" + paid
                + "' AND start = '" + start + "' AND limit = '" + limit + "' AND filter_level = '" + filterLevel + "'";
    }

    /**
     * Reads item_name from every row and closes the cursor, so callers can pass a query straight
     * in.
     */
    private static ArrayList<String> names(Cursor cursor) {
        ArrayList<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("item_name")));
        }
        cursor.close();
        return names;
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        // Submits the call to a new single-thread executor and blocks on get(), so the provider
        // runs on a worker thread. An exception thrown inside the call comes back wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private void configure(String name, String value) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("value", value);
        // Expires one hour (3600000 ms) after now, so the row counts as current for the rest of
        // the test.
        row.put("expiry_time", System.currentTimeMillis() + 3600000L);
        resolver.insert(ProviderUris.configurationUri, row);
    }

    /** Lists come from the server, are cached and expire; items, screenshots, categories, collections. */
    @Test
    public void catalogueQueries() throws Exception {
        startProvider();
        // The first page of category 1, up to ten rows: five names in the server's order.
        assertEquals(java.util.Arrays.asList("Puzzle Fun", "Chess Club", "Racer", "Word Quest", "Chess Master Pro"),
                names(resolver.query(ProviderUris.topFreeApplicationsUri, null, feed("null", "1", "null", 0, 10, 0), null, null)));
        // All five rows are cached under the key "apps/popular" for category 1 with paid "null".
        assertEquals(5, StoreDatabase.instance.countCachedPackages("apps/popular", "1", "null"));
        // Start 1 with limit 2 gives the second and third names of the same list.
        assertEquals(java.util.Arrays.asList("Chess Club", "Racer"),
                names(resolver.query(ProviderUris.topFreeApplicationsUri, null, feed("null", "1", "null", 1, 2, 0), null, null)));
        // Paid "true" narrows the list to the one paid app.
        assertEquals(java.util.Arrays.asList("Chess Master Pro"),
                names(resolver.query(ProviderUris.topFreeApplicationsUri, null, feed("null", "1", "true", 0, 10, 0), null, null)));
        // Siblings are selected by item 106 with no category.
        assertEquals(java.util.Arrays.asList("Chess Club", "Alphabet"),
                names(resolver.query(ProviderUris.siblingApplicationsUri, null, feed("106", "null", "null", 0, 10, 0), null, null)));
        // Deleting through the cached-packages URI empties the cache counted above.
        resolver.delete(ProviderUris.cachedPackagesUri, null, null);
        assertEquals(0, StoreDatabase.instance.countCachedPackages("apps/popular", "1", "null"));
        assertEquals(2, names(resolver.query(ProviderUris.promotionalApplicationsUri, null, null, null, null)).size());

        // An item is addressed by source and id in the URI path.
        Cursor item = resolver.query(android.net.Uri.withAppendedPath(ProviderUris.itemIdUri, "indus/107"), null, null, null, null);
        assertTrue(item.moveToFirst());
        assertEquals("Calculator", item.getString(item.getColumnIndex("item_name")));
        item.close();
        Bundle extras = new Bundle();
        extras.putSerializable("applicationIdentity", new ApplicationIdentity("107", "indus"));
        // Screenshots are asked for by an ApplicationIdentity passed in the extras.
        assertEquals(2, ((ArrayList<?>) resolver.call(ProviderUris.itemIdUri, "getScreenshotsFor", null, extras).getSerializable("screenshots")).size());
        // Categories are queried from a worker thread through offMain; three come back.
        Cursor categories = offMain(() -> resolver.query(ProviderUris.categoriesUri, null, null, null, null));
        assertEquals(3, categories.getCount());
        categories.close();
        // getDynamicCollection takes no extras and returns four collections.
        ArrayList<?> collections = (ArrayList<?>) resolver.call(ProviderUris.itemIdUri, "getDynamicCollection", null, null).getSerializable("dynamicCollections");
        assertEquals(4, collections.size());
    }

    /** Configuration values (fetched off the main thread only), search, payment, link and download. */
    @Test
    public void providerCalls() throws Exception {
        startProvider();
        // With every configuration row deleted, the value has to be fetched again.
        resolver.delete(ProviderUris.configurationUri, null, null);
        // On the main thread the answer is 5000 without a fetch; from a worker thread it is the
        // server's 1500.
        assertEquals(5000, resolver.call(ProviderUris.configurationUri, "getSplashScreenDelay", null, null).getInt("count"));
        assertEquals(1500, (int) offMain(() -> resolver.call(ProviderUris.configurationUri, "getSplashScreenDelay", null, null).getInt("count")));
        assertTrue(resolver.call(ProviderUris.configurationUri, "isPaidTabVisible", null, null).getBoolean("isVisible"));

        // All search arguments, paging included, are passed as strings.
        Bundle search = new Bundle();
        search.putString("query", "chess");
        search.putString("start", "0");
        search.putString("limit", "10");
        search.putString("filterLevel", "0");
        ArrayList<?> found = (ArrayList<?>) resolver.call(ProviderUris.itemIdUri, "search", null, search).getSerializable("applications");
        assertEquals("Chess Club", ((ApplicationDetails) found.get(0)).getItemName());

        Bundle paid = new Bundle();
        paid.putString("itemId", "112");
        paid.putString("source", "indus");
        // No payment is recorded for item 112, so the next call returns no download link.
        assertFalse(resolver.call(ProviderUris.itemIdUri, "hasUserPaid", null, paid).getBoolean("hasUserPaid"));
        Bundle link = new Bundle();
        link.putSerializable("applicationIdentity", new ApplicationIdentity("112", "indus"));
        assertEquals(null, resolver.call(ProviderUris.itemIdUri, "getDownloadLink", null, link).getString("downloadLink"));

        // setupService runs onCreate, so startDownload can be called without binding.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        ApplicationIdentity free = new ApplicationIdentity("101", "indus");
        service.startDownload(free, new ContentValues());
        // Download states are ordered ints, so the loop waits up to 10 s until the state reaches
        // STATE_DOWNLOADED or beyond.
        for (int i = 0; i < 100 && service.getDownloadState(free) < DownloadService.STATE_DOWNLOADED; i++) {
            Thread.sleep(100);
        }
        // The file is named source-id.apk under files/downloads, and its 1001 bytes are checked as
        // received.
        File file = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads"), "indus-101.apk");
        assertEquals(1001, file.length());
    }

    /** The first start registers the device and gets the access token. */
    @Test
    public void firstStartRegistersAndGetsToken() throws Exception {
        // Grants the permission that lets registration read phone state.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Prefs must be initialised before hasUserId can be read.
        Prefs.init(RuntimeEnvironment.getApplication());
        assertFalse(Prefs.hasUserId());
        startProvider();
        assertTrue(Prefs.hasUserId());
        Cursor token = resolver.query(ProviderUris.registrationUri, null, null, null, null);
        assertTrue(token.moveToFirst());
        // The stored access token is 43 characters long.
        assertEquals(43, token.getString(token.getColumnIndex("token")).length());
        token.close();
    }

    /** On a CDMA network the device still registers (no GSM cell id or area to send). */
    @Test
    public void registrationOnACdmaNetwork() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A CdmaCellLocation carries no GSM cell id or area code for registration to send.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setCellLocation(new CdmaCellLocation());
        Prefs.init(RuntimeEnvironment.getApplication());
        // Runs StartupTask synchronously on the test thread, without the provider.
        new StartupTask(RuntimeEnvironment.getApplication()).run();
        assertTrue(Prefs.hasUserId());
    }

    /** The models: equal items hash alike; a For You section goes through Java serialization. */
    @Test
    public void modelsHashAndSerialize() throws Exception {
        ApplicationDetails a = new ApplicationDetails();
        a.setItemId("104");
        a.setSource("indus");
        ApplicationDetails b = new ApplicationDetails();
        b.setItemId("104");
        b.setSource("INDUS");
        // The two items differ only in the case of source, so a set of size 1 shows that equality
        // and hashing ignore that case.
        assertEquals(1, new HashSet<>(Arrays.asList(a, b)).size());

        ArrayList<ApplicationDetails> apps = new ArrayList<>(Arrays.asList(a));
        ForYouItem item = new ForYouItem("Top apps", apps, new Intent("com.zenreren.playstore.MORE"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round-trips the section through Java serialization; the heading and the first item id
        // must survive.
        new ObjectOutputStream(bytes).writeObject(item);
        ForYouItem read = (ForYouItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Top apps", read.getHeading());
        assertEquals("104", read.getApplications().get(0).getItemId());
    }

    /** Details of a list of ids from the market server; the install history. */
    @Test
    public void detailsOfIdsAndHistory() throws Exception {
        startProvider();
        Bundle extras = new Bundle();
        // Several identities go under one key as an array.
        extras.putSerializable("applicationIdentity", new ApplicationIdentity[] {
                new ApplicationIdentity("110", "indus"), new ApplicationIdentity("102", "indus")});
        ArrayList<?> details = (ArrayList<?>) resolver.call(ProviderUris.itemIdUri, "getApplicationDetails", null, extras).getSerializable("applications");
        assertEquals(2, details.size());
        // Results keep the order of the request, so 110 comes first.
        assertEquals("110", ((ApplicationDetails) details.get(0)).getItemId());

        Bundle installed = new Bundle();
        installed.putString("itemId", "102");
        installed.putString("app_source", "indus");
        installed.putString("packageName", "com.example.chessclub");
        installed.putString("status", "app_installed");
        // Reports item 102 as installed under its package name; true means the report was
        // recorded.
        assertTrue(resolver.call(ProviderUris.itemIdUri, "updateProcurementStatus", null, installed).getBoolean("status"));
        assertTrue(resolver.call(ProviderUris.itemIdUri, "getHasHadApplications", null, null).getBoolean("status"));
        // The history row is keyed by package name.
        Cursor had = StoreDatabase.instance.database.query("had_installed_packages", null, "package = 'com.example.chessclub'", null, null, null, null);
        assertEquals(1, had.getCount());
        had.close();
    }

    /** With the second catalogue enabled, its details, search and featured list. */
    @Test
    public void secondCatalogue() throws Exception {
        startProvider();
        // Each flag turns on one part of the second catalogue (details, search, featured), and
        // each row lasts one hour.
        configure("aptoideEnabled", "true");
        configure("aptoideSearchEnabled", "true");
        configure("aptoideFeaturedEnabled", "true");
        Cursor item = resolver.query(android.net.Uri.withAppendedPath(ProviderUris.itemIdUri, "aptoide/5002"), null, null, null, null);
        assertTrue(item.moveToFirst());
        assertEquals("Recipe Box", item.getString(item.getColumnIndex("item_name")));
        // The source column holds the item's store value, not the prefix used in the URI.
        assertEquals("aptoide-cooks", item.getString(item.getColumnIndex("source")));
        item.close();

        Bundle search = new Bundle();
        search.putString("query", "puzzle");
        search.putString("start", "0");
        search.putString("limit", "10");
        search.putString("filterLevel", "0");
        ArrayList<?> found = (ArrayList<?>) resolver.call(ProviderUris.itemIdUri, "search", null, search).getSerializable("applications");
        // Two matches come back, and the second is Puzzle Night.
        assertEquals(2, found.size());
        assertEquals("Puzzle Night", ((ApplicationDetails) found.get(1)).getItemName());

        // The featured list is asked for with filter level 1 and no category.
        assertEquals(java.util.Arrays.asList("Star Map", "Puzzle Night", "Recipe Box"),
                names(resolver.query(ProviderUris.featuredApplicationsUri, null, feed("null", "null", "null", 0, 10, 1), null, null)));
        Bundle link = new Bundle();
        link.putSerializable("applicationIdentity", new ApplicationIdentity("5001", "aptoide"));
        assertEquals("https://ws.aptoide.example/files/5001.apk",
                resolver.call(ProviderUris.itemIdUri, "getDownloadLink", null, link).getString("downloadLink"));
    }

    /** An item row is updated and deleted by its id in the URI; a download's session id is found in either queue. */
    @Test
    public void itemUpdateByUriAndSessionId() throws Exception {
        startProvider();
        android.net.Uri item = android.net.Uri.withAppendedPath(ProviderUris.itemIdUri, "indus/104");
        // Querying first loads the row that update and delete then match by the id in the URI.
        resolver.query(item, null, null, null, null).close();
        ContentValues rating = new ContentValues();
        rating.put("user_rating", "4.5");
        assertEquals(1, resolver.update(item, rating, null, null));
        Cursor row = resolver.query(item, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("4.5", row.getString(row.getColumnIndex("user_rating")));
        row.close();
        assertEquals(1, resolver.delete(item, null, null));

        ContentValues download = new ContentValues();
        download.put("item_id", "104");
        download.put("source", "indus");
        download.put("session_id", "s-104");
        // The download is inserted into the system downloads queue only.
        resolver.insert(ProviderUris.systemDownloadsUri, download);
        Bundle extras = new Bundle();
        extras.putString("appid", "104");
        // The lookup takes only the app id; the session id is found in the system queue.
        assertEquals("s-104", resolver.call(ProviderUris.itemIdUri, "getSessionId", null, extras).getString("sessionId"));
    }
}
