/*
 * Serves the store's local SQLite data and a set of remote-backed operations to other components
 * through the ContentProvider interface. A static UriMatcher turns each path under the provider
 * authority into an ordinal of UriMatcherCode. query, insert, delete and update switch on that
 * ordinal: table codes go to the shared StoreDatabase instance, the download_session table goes to
 * the shared AnalyticsDbHelper instance, and feed codes hand their parameters to loader classes
 * that build their own cursors. call dispatches on a method-name string to lookups, configuration
 * reads with built-in defaults, and network-backed helpers. onCreate must run before anything
 * else, because every entry point returns an empty result while either helper field is still null.
 */
package com.zenreren.playstore.provider;

import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import cm.aptoide.pt.aptoidesdk.entities.App;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.model.ApplicationScreenshot;
import com.zenreren.playstore.provider.model.PackageDetails;
import com.splunk.mint.Mint;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.core.AnalyticsDbHelper;
import app.core.AppDetailsLoader;
import app.core.AppHistorySync;
import app.core.AppKey;
import app.core.AppResources.StringIds;
import app.core.CollectionRecord;
import app.core.BannerLoader;
import app.core.ByteArrayDataFetcher;
import app.core.CategoryStore;
import app.core.CollectionLoader;
import app.core.ConfigManager;
import app.core.FeaturedFeed;
import app.core.FeaturedLoader;
import app.core.FilterLevels;
import app.core.IconStore;
import app.core.InputValidator;
import app.core.InstalledAppsFeed;
import app.core.InstalledPackages;
import app.core.LikedFeed;
import app.core.PermissionGrantTask;
import app.core.PopularFeed;
import app.core.Prefs;
import app.core.ProcurementTracker;
import app.core.PromoFeed;
import app.core.ProviderContract.ProviderUris;
import app.core.RatingManager;
import app.core.RecentFeed;
import app.core.RecommendedFeed;
import app.core.RecommendedLoader;
import app.core.ScreenshotLoader;
import app.core.SearchFeed;
import app.core.PathParser.PathSegment;
import app.core.ServiceStarter;
import app.core.SiblingsFeed;
import app.core.SimilarFeed;
import app.core.StartupTask;
import app.core.StoreApiClient;
import app.core.StoreDatabase;
import app.core.TokenRegistry;
import app.core.UpdatesLoader;
import app.core.WelcomeFeed;

/**
 * Implements PipeDataWriter so that openTypedAssetFile can pass a cursor to openPipeHelper, which
 * hands the write end of a pipe back to writeDataToPipe on a background thread while the caller
 * reads the other end.
 */
public class SyncManagerProvider extends ContentProvider implements ContentProvider.PipeDataWriter<Cursor> {
    /**
     * Built once in the static block. match returns NO_MATCH (-1) or the ordinal of a
     * UriMatcherCode constant, and the switches turn that number back into a constant with
     * UriMatcherCode.values()[code]. The registered codes and the enum order must therefore come
     * from the same ordinal() calls.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Each projection map pairs a column name a caller may ask for with the SQL expression
     * SQLiteQueryBuilder writes for it. Every entry in these maps points a name at itself, so
     * requested columns pass through unchanged.
     */
    private static HashMap<String, String> categoriesProjectionMap;

    /**
     * The only projection map the shown code hands to a query builder, in delete for the ITEMS
     * code. That query requests a null projection, so every mapped column is selected.
     */
    private static HashMap<String, String> itemsProjectionMap;
    /**
     * Keys carry the "items." table prefix, so these column names stay unambiguous when items is
     * joined with another table.
     */
    private static HashMap<String, String> itemsJoinProjectionMap;
    private static HashMap<String, String> previewMediaProjectionMap;
    private static HashMap<String, String> updatesNotifiedProjectionMap;
    private static HashMap<String, String> downloadSessionProjectionMap;

    /**
     * Projection passed by openTypedAssetFile when it asks query for the row to stream.
     */
    private static final String[] defaultProjection = new String[] {"_id", "category_id", "appname"};
    /**
     * Lists only text/plain. filterMimeTypes returns the entries that match a caller's filter, or
     * null when none match, and getStreamTypes passes that result straight back.
     */
    private static ClipDescription plainTextClipDescription;


    private static HashMap<String, String> registrationProjectionMap;

    /**
     * The ordinals of these constants are the integer codes registered with uriMatcher.
     * READ_APPS_NOTE_INDEX and READ_APPS_TITLE_INDEX are never registered as paths. Their
     * ordinals, 0 and 1, are used only as column indexes in writeDataToPipe. Inserting a constant
     * ahead of them changes those indexes along with every later code.
     */
    enum UriMatcherCode {
        READ_APPS_NOTE_INDEX,
        READ_APPS_TITLE_INDEX,
        REGISTRATION,
        REGISTRATION_ID,
        CATEGORIES,
        CATEGORIES_ID,
        CACHE,
        ITEMS,
        ITEMS_ID,
        ITEMS_DETAILS,
        ITEMS_DETAILS_ID,
        PROCURE_ITEM,
        PROCURE_ITEM_ID,
        DOWNLOAD_USER_ITEM,
        DOWNLOAD_USER_ITEM_ID,
        DOWNLOAD_SYSTEM_ITEM,
        DOWNLOAD_SYSTEM_ITEM_ID,
        PREVIEW_MEDIA,
        PREVIEW_MEDIA_ID,
        UPDATES_NOTIFIED,
        UPDATES_NOTIFIED_ID,
        ITEMS_JOIN,
        ITEMS_ID_JOIN,
        FEATURED_ITEMS,
        TOP_ITEMS,
        RECOMMENDED_ITEMS,
        BANNER_ITEMS,
        BEST_ITEMS,
        CATEGORIZED_RECOMMENDED_ITEMS,
        WELCOME_ITEMS,
        PROMOTIONAL_ITEMS,
        DOWNLOAD_SESSION,
        DOWNLOAD_SESSION_ID,
        RECENT_ITEMS,
        INSTALLED_PACKAGES,
        SIMILAR_ITEMS,
        LIKED_ITEMS,
        SIBLING_ITEMS,
        SIGNALS,
        CONFIGURATION,
        PENDING_DOWNLOAD_INTENTS,
    }

    /**
     * Bound in onCreate to the shared StoreDatabase instance. A null value here makes query,
     * insert, delete, update and call return their empty results.
     */
    private StoreDatabase databaseHelper;
    /**
     * Bound in onCreate to the shared AnalyticsDbHelper instance. Every download_session read and
     * write goes through this helper's database instead of the store database.
     */
    private AnalyticsDbHelper downloadSessionHelper;

    static {
        // Runs once per class load, before any instance exists, so the matcher and the maps are
        // complete before the first request arrives.
        plainTextClipDescription = new ClipDescription(null, new String[] { "text/plain" });

        // NO_MATCH as the root code means any path not added below matches as -1. query logs that
        // case and returns null.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // In these patterns "#" matches one segment of digits and "*" matches any one segment. For
        // example, "registration/5" matches REGISTRATION_ID, while "registration/abc" matches
        // nothing.
        uriMatcher.addURI("com.zenreren.playstore.provider", "registration", UriMatcherCode.REGISTRATION.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "registration/#", UriMatcherCode.REGISTRATION_ID.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "categories", UriMatcherCode.CATEGORIES.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "categories/#", UriMatcherCode.CATEGORIES_ID.ordinal());
        // The path "cached_packages" is reached only by delete and update. query has no case for
        // CACHE and ends in its default branch for it.
        uriMatcher.addURI("com.zenreren.playstore.provider", "cached_packages", UriMatcherCode.CACHE.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "items", UriMatcherCode.ITEMS.ordinal());
        // The feed paths from here through promotional_applications have no table behind them in
        // query. Each one builds its cursor from a loader class, using values packed into the
        // selection string.
        uriMatcher.addURI("com.zenreren.playstore.provider", "featured_applications", UriMatcherCode.FEATURED_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "top_free_applications", UriMatcherCode.TOP_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "recent_applications", UriMatcherCode.RECENT_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "recommended_applications", UriMatcherCode.RECOMMENDED_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "best_applications", UriMatcherCode.BEST_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "banner_applications", UriMatcherCode.BANNER_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "categorized_recommended_applications", UriMatcherCode.CATEGORIZED_RECOMMENDED_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "welcome_applications", UriMatcherCode.WELCOME_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "similar_applications", UriMatcherCode.SIMILAR_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "liked_applications", UriMatcherCode.LIKED_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "sibling_applications", UriMatcherCode.SIBLING_ITEMS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "promotional_applications", UriMatcherCode.PROMOTIONAL_ITEMS.ordinal());
        // Path shape is items/<source>/<digits>. Later code reads segment 1 as the source and
        // segment 2 as the item id; for "items/aptoide/42" the segments are [items, aptoide, 42].
        uriMatcher.addURI("com.zenreren.playstore.provider", "items/*/#", UriMatcherCode.ITEMS_ID.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "downloadeditemsjoined", UriMatcherCode.ITEMS_JOIN.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "downloadeditemsjoined/#", UriMatcherCode.ITEMS_ID_JOIN.ordinal());

        uriMatcher.addURI("com.zenreren.playstore.provider", "items_details", UriMatcherCode.ITEMS_DETAILS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "items_details/*/#", UriMatcherCode.ITEMS_DETAILS_ID.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "user_downloads", UriMatcherCode.DOWNLOAD_USER_ITEM.ordinal());
        // For the single-segment id paths such as this one, query and update read the id from path
        // segment 1, for example "7" from "user_downloads/7".
        uriMatcher.addURI("com.zenreren.playstore.provider", "user_downloads/#", UriMatcherCode.DOWNLOAD_USER_ITEM_ID.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "system_downloads", UriMatcherCode.DOWNLOAD_SYSTEM_ITEM.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "system_downloads/#", UriMatcherCode.DOWNLOAD_SYSTEM_ITEM_ID.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "preview_media", UriMatcherCode.PREVIEW_MEDIA.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "preview_media/#", UriMatcherCode.PREVIEW_MEDIA_ID.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "updates_notified", UriMatcherCode.UPDATES_NOTIFIED.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "updates_notified/#", UriMatcherCode.UPDATES_NOTIFIED_ID.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "download_session", UriMatcherCode.DOWNLOAD_SESSION.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "download_session/#", UriMatcherCode.DOWNLOAD_SESSION_ID.ordinal());

        // The table behind each of these four codes is chosen in the switches. "pending_actions"
        // maps to PENDING_DOWNLOAD_INTENTS and the table of the same name.
        uriMatcher.addURI("com.zenreren.playstore.provider", "installed_packages", UriMatcherCode.INSTALLED_PACKAGES.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "signals", UriMatcherCode.SIGNALS.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "configuration", UriMatcherCode.CONFIGURATION.ordinal());
        uriMatcher.addURI("com.zenreren.playstore.provider", "pending_actions", UriMatcherCode.PENDING_DOWNLOAD_INTENTS.ordinal());

        // Holds columns of the registration table. Like the other maps, it is filled only here, in
        // the static initializer.
        registrationProjectionMap = new HashMap<>();

        registrationProjectionMap.put("version_code", "version_code");
        registrationProjectionMap.put("token", "token");
        registrationProjectionMap.put("expiration", "expiration");

        categoriesProjectionMap = new HashMap<>();

        categoriesProjectionMap.put("category_id", "category_id");
        categoriesProjectionMap.put("category_name", "category_name");
        categoriesProjectionMap.put("category_icon_url", "category_icon_url");
        categoriesProjectionMap.put("category_small_icon_url", "category_small_icon_url");

        itemsProjectionMap = new HashMap<>();

        itemsProjectionMap.put("id", "id");
        itemsProjectionMap.put("item_id", "item_id");
        itemsProjectionMap.put("item_name", "item_name");
        itemsProjectionMap.put("item_icon", "item_icon");
        itemsProjectionMap.put("category_id", "category_id");
        itemsProjectionMap.put("category_name", "category_name");
        itemsProjectionMap.put("developer", "developer");
        itemsProjectionMap.put("developer_email", "developer_email");
        itemsProjectionMap.put("developer_website", "developer_website");
        itemsProjectionMap.put("average_rating", "average_rating");
        itemsProjectionMap.put("user_rating", "user_rating");
        itemsProjectionMap.put("video_url", "video_url");
        itemsProjectionMap.put("price", "price");
        itemsProjectionMap.put("download_count", "download_count");
        itemsProjectionMap.put("apk_size", "apk_size");
        itemsProjectionMap.put("silent", "silent");
        itemsProjectionMap.put("description", "description");
        itemsProjectionMap.put("whats_new", "whats_new");
        itemsProjectionMap.put("version", "version");
        itemsProjectionMap.put("version_code", "version_code");
        itemsProjectionMap.put("package_name", "package_name");
        itemsProjectionMap.put("app_type", "app_type");
        itemsProjectionMap.put("has_user_paid", "has_user_paid");
        itemsProjectionMap.put("expiry_time", "expiry_time");
        itemsProjectionMap.put("insert_order", "insert_order");
        itemsProjectionMap.put("rank", "rank");
        itemsProjectionMap.put("class", "class");
        itemsProjectionMap.put("privacy", "privacy");
        itemsProjectionMap.put("promo", "promo");

        // Only the eight listed items columns can be named through this map, each in its
        // table-qualified form.
        itemsJoinProjectionMap = new HashMap<>();
        itemsJoinProjectionMap.put("items.category_id", "items.category_id");
        itemsJoinProjectionMap.put("items.category_name", "items.category_name");
        itemsJoinProjectionMap.put("items.item_name", "items.item_name");
        itemsJoinProjectionMap.put("items.item_id", "items.item_id");
        itemsJoinProjectionMap.put("items.item_icon", "items.item_icon");
        itemsJoinProjectionMap.put("items.average_rating", "items.average_rating");
        itemsJoinProjectionMap.put("items.user_rating", "items.user_rating");
        itemsJoinProjectionMap.put("items.price", "items.price");

        previewMediaProjectionMap = new HashMap<>();

        previewMediaProjectionMap.put("item_id", "item_id");
        previewMediaProjectionMap.put("image_url", "image_url");

        updatesNotifiedProjectionMap = new HashMap<>();

        updatesNotifiedProjectionMap.put("item_id", "item_id");
        updatesNotifiedProjectionMap.put("version", "version");
        updatesNotifiedProjectionMap.put("expiry_time", "expiry_time");

        // Covers the columns a download_session row may carry. The table itself is reached through
        // downloadSessionHelper, not databaseHelper.
        downloadSessionProjectionMap = new HashMap<>();

        downloadSessionProjectionMap.put("item_id", "item_id");
        downloadSessionProjectionMap.put("session_id", "session_id");
        downloadSessionProjectionMap.put("source", "source");
        downloadSessionProjectionMap.put("query", "query");
        downloadSessionProjectionMap.put("silent", "silent");
        downloadSessionProjectionMap.put("install_type", "install_type");
        downloadSessionProjectionMap.put("download_start_time", "download_start_time");

    }

    /**
     * Called by the framework on a worker thread started by openPipeHelper. Writes the string at
     * column index 1, then a blank line, then the string at column index 0, all encoded as UTF-8
     * text.
     */
    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType,
                                Bundle opts, Cursor q) {
        FileOutputStream fout = new FileOutputStream(output.getFileDescriptor());
        PrintWriter pw = null;

        try {
            // Every Java platform must support the UTF-8 charset, so the empty
            // UnsupportedEncodingException handler is not expected to run.
            pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
            pw.println(q.getString(UriMatcherCode.READ_APPS_TITLE_INDEX.ordinal()));
            pw.println("");
            pw.println(q.getString(UriMatcherCode.READ_APPS_NOTE_INDEX.ordinal()));
        } catch (UnsupportedEncodingException e) {
        } finally {
            // The cursor belongs to this method once openTypedAssetFile hands it over, so it is
            // closed here. The writer is flushed before the stream closes so buffered text reaches
            // the pipe, and closing the stream is what lets the reading side see end of file.
            q.close();
            if (pw != null) {
                pw.flush();
            }
            try {
                fout.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public boolean onCreate() {

        try {
            // The try block keeps a failure in crash-reporter setup from stopping provider
            // creation; the exception is only printed.
            Mint.initAndStartSession(getContext(), "YOUR_MINT_API_KEY");

        } catch(Exception e) {
            e.printStackTrace();
        }

        // Lazily create the shared database helpers and bind them to the current context
        Context context = getContext();
        // Reuses a process-wide AnalyticsDbHelper if one exists and always rebinds its appContext
        // to this provider's context, so a helper created earlier elsewhere uses this context from
        // now on.
        if (AnalyticsDbHelper.instance == null) {
            AnalyticsDbHelper.instance = new AnalyticsDbHelper(context);
        }
        AnalyticsDbHelper.instance.appContext = context;
        downloadSessionHelper = AnalyticsDbHelper.instance;

        Context storeContext = getContext();
        // The same reuse-and-rebind step for StoreDatabase. Many call branches repeat it, so the
        // instance exists and carries the current context whichever entry point runs first.
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(storeContext);
        }
        StoreDatabase.instance.context = storeContext;
        databaseHelper = StoreDatabase.instance;

        // Opens each writable database once and stores it on the helper. call's getSessionId and
        // getDownloadLink use store.database directly and depend on this having happened.
        if (downloadSessionHelper.database == null) {
            downloadSessionHelper.database = AnalyticsDbHelper.instance.getWritableDatabase();
        }
        if (databaseHelper.database == null) {
            databaseHelper.database = StoreDatabase.instance.getWritableDatabase();
        }

        // Prefs is initialised before the hasUserId check below, which reads it.
        Prefs.init(this.getContext());

        // On Android 6.0 (API 23) and later, PermissionGrantTask runs on its own thread, so
        // onCreate does not wait for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Thread patch = new Thread(new PermissionGrantTask(this.getContext()));
            patch.start();
        }

        // Both helper fields are assigned before this early return, so the null guards in the
        // other entry points still pass. Only the first-run threads below are skipped.
        if (!ByteArrayDataFetcher.hasOnlyNormalPermissions(this.getContext())) {
            return false;
        }

        // First run, when no user id is stored: StartupTask runs on one thread, and token then
        // config fetching run in that order on a second. The two threads are not ordered against
        // each other.
        if (!Prefs.hasUserId()) {
            Thread register = new Thread(new StartupTask(this.getContext()));
            register.start();

            Thread registration = new Thread(new Runnable() {
                @Override
                public void run() {
                    TokenRegistry.getToken(getContext());

                    ConfigManager.fetchConfig(getContext());
                }
            });
            registration.start();
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null before any database work when onCreate has not bound both helpers.
        if (databaseHelper == null || downloadSessionHelper == null) {
            return null;
        }
        // Compares the device language with the last one recorded, which defaults to "en". On a
        // change the catalogue is marked stale, and the new language is saved only when
        // markCatalogueStale returns true. For example, a device in "fr" with "en" stored stays
        // unsaved, and the check repeats on every query, until marking succeeds.
        String currentLanguage = Locale.getDefault().getLanguage();
        String language = getContext().getSharedPreferences("LOCALE_STORAGE_NAME", Context.MODE_PRIVATE).getString("LOCALE_STORAGE_KEY", "en");
        if (!currentLanguage.equalsIgnoreCase(language)) {
            if (databaseHelper != null && databaseHelper.markCatalogueStale()) {
                getContext().getSharedPreferences("LOCALE_STORAGE_NAME", Context.MODE_PRIVATE).edit().putString("LOCALE_STORAGE_KEY", currentLanguage).commit();
            }
        }

        String where;
        // A null selection becomes an empty string so that joinConditions below always receives a
        // string to combine with.
        if(selection == null){
            where = "";
        }
        else {
            where = selection;
        }

        String table;
        // An unmatched URI is reported to Mint with the URI text and null is returned, so the
        // default branch of the switch is not reached for -1.
        int uriCode = uriMatcher.match(uri);
        if (uriCode == UriMatcher.NO_MATCH) {
            String value = (uri != null ? uri.toString() : "null");
            Mint.logException("UriMatch", value, new Exception());
            return null;
        }
        // Feed and item-detail cases return from inside the switch. Every other case only chooses
        // table, and sometimes narrows where, before the generic query after the switch.
        switch (UriMatcherCode.values()[uriCode]) {
            case PROMOTIONAL_ITEMS: {
                PromoFeed dataLoader = new PromoFeed();
                return dataLoader.getPromoApps(this.getContext());
            }
            case FEATURED_ITEMS: {

                // For feed codes the selection is not SQL. PathSegment.fillPlaceholders merges the
                // selection and its arguments into one string, and extractValue reads named values
                // such as category, paid, start, limit and filter_level back out of it.
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                FeaturedFeed dataLoader = new FeaturedFeed();
                Context context = getContext();
                Integer.parseInt(filterLevel);
                return dataLoader.getFeaturedApps(context, category, paid, start, limit);
            }
            case TOP_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                PopularFeed dataLoader = new PopularFeed();
                // Integer.parseInt throws NumberFormatException when filter_level is missing or
                // not a number. That exception ends the query, so callers of these feed paths must
                // always supply it.
                return dataLoader.getPopularApps(getContext(), category, paid, start, limit, Integer.parseInt(filterLevel));
            }
            case RECENT_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                RecentFeed dataLoader = new RecentFeed();
                return dataLoader.getRecentApps(getContext(), category, paid, start, limit, Integer.parseInt(filterLevel));
            }
            case RECOMMENDED_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                RecommendedFeed dataLoader = new RecommendedFeed();
                return dataLoader.getRecommendedApps(getContext(), category, paid, start, limit, Integer.parseInt(filterLevel));
            }
            case BANNER_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                return new BannerLoader().queryBanners(getContext(), category, paid, start, limit, Integer.parseInt(filterLevel));
            }
            case BEST_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                return new FeaturedLoader().queryFeatured(getContext(), category, paid, start, limit, Integer.parseInt(filterLevel));
            }
            // This feed does not read a paid value, so only category, start, limit and the parsed
            // filter level reach RecommendedLoader.
            case CATEGORIZED_RECOMMENDED_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String category = PathSegment.extractValue("category", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                return RecommendedLoader.loadRecommended(getContext(), category, start, limit, Integer.parseInt(filterLevel));
            }
            case WELCOME_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                WelcomeFeed welcomeFeed = new WelcomeFeed();
                return welcomeFeed.getWelcomeApps(getContext(), category, paid, start, limit, Integer.parseInt(filterLevel));
            }
            // Similar, liked and sibling feeds also read item_id, the item the results are
            // relative to, and pass it to their loader ahead of the other values.
            case SIMILAR_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String id = PathSegment.extractValue("item_id", corpus);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                SimilarFeed dataLoader = new SimilarFeed();
                return dataLoader.getSimilarApps(getContext(), id, category, paid, start, limit, Integer.parseInt(filterLevel));
            }
            case LIKED_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String id = PathSegment.extractValue("item_id", corpus);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                LikedFeed dataLoader = new LikedFeed();
                return dataLoader.getLikedApps(getContext(), id, category, paid, start, limit, Integer.parseInt(filterLevel));
            }
            case SIBLING_ITEMS: {
                String corpus = PathSegment.fillPlaceholders(selection, selectionArgs);
                String id = PathSegment.extractValue("item_id", corpus);
                String category = PathSegment.extractValue("category", corpus);
                String paid = PathSegment.extractValue("paid", corpus);
                String start = PathSegment.extractValue("start", corpus);
                String limit = PathSegment.extractValue("limit", corpus);
                String filterLevel = PathSegment.extractValue("filter_level", corpus);

                SiblingsFeed dataLoader = new SiblingsFeed();
                return dataLoader.getSiblingApps(getContext(), id, category, paid, start, limit, Integer.parseInt(filterLevel));
            }
            // Registration and the table codes that follow only name the table. The generic query
            // after the switch then applies the caller's projection, selection, arguments and sort
            // order.
            case REGISTRATION:
                table = "registration";
                break;
            case CATEGORIES:
            case CATEGORIES_ID: {
                // With no selection, both category codes are served from CategoryStore instead of
                // the categories table. The table is read only when the caller supplies a
                // selection.
                if (selection == null) {
                    return CategoryStore.getCategoriesCursor(getContext());
                }
                table = "categories";
                break;
            }
            // ITEMS and ITEMS_DETAILS both read the items table directly and never trigger a
            // remote fetch, unlike their id forms below.
            case ITEMS:
            case ITEMS_DETAILS:
                table = "items";
                break;
            case ITEMS_ID:
            // Returns the single item named by source and id from StoreDatabase.queryItem. The
            // caller's projection, selection and sort order are not used on this path.
            case ITEMS_DETAILS_ID: {
                Context context = getContext();
                // For "items/aptoide/42", source is "aptoide" and itemId is "42". Together they
                // form the ApplicationIdentity used for lookup and refresh.
                String source = uri.getPathSegments().get(1);
                String itemId = uri.getPathSegments().get(2);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                StoreDatabase database = StoreDatabase.instance;
                ApplicationIdentity identity = new ApplicationIdentity(itemId, source);
                Cursor result =  database.queryItem(identity);
                // Refresh the details when the item is missing or lacks description or developer
                if (result == null || result.getCount() == 0 || (result.moveToFirst() && (result.getString(result.getColumnIndex("description")) == null || result.getString(result.getColumnIndex("description")).equals("") || result.getString(result.getColumnIndex("developer")) == null || result.getString(result.getColumnIndex("developer")).equals("")))) {
                    ApplicationDetails application;

                    // A source starting with "aptoide" is fetched through ServiceStarter only
                    // while ConfigManager reports that source enabled. A disabled aptoide source,
                    // like any other source, goes to InputValidator.fetchDetails, which receives
                    // only the item id.
                    if (source.startsWith("aptoide") && ConfigManager.isAptoideEnabled(context)) {
                        App app = ServiceStarter.fetchApp(context, identity);
                        application = app != null ? new ApplicationDetails(app) : null;
                    }
                    else {
                        application = InputValidator.fetchDetails(context, itemId);
                    }

                    // Details are saved only when a fetch produced them. The re-query after this
                    // runs in every case, so a failed fetch still returns a fresh cursor, possibly
                    // empty or still incomplete.
                    if (application != null) {
                        database.saveApplicationDetails(application);
                    }

                    // The first cursor is closed before being replaced, since only the second one
                    // is returned to the caller.
                    if (result != null) {
                        result.close();
                    }
                    result = database.queryItem(identity);
                }
                return result;
            }
            // The download tables need no special handling here. Their id forms below only add an
            // item_id condition to the caller's where clause.
            case DOWNLOAD_USER_ITEM:
                table = "user_downloads";
                break;
            case DOWNLOAD_USER_ITEM_ID:
                table = "user_downloads";
                where = PathSegment.joinConditions(where, "item_id = " + uri.getPathSegments().get(1));
                break;
            case DOWNLOAD_SYSTEM_ITEM:
                table = "system_downloads";
                break;
            case DOWNLOAD_SYSTEM_ITEM_ID:
                table = "system_downloads";
                where = PathSegment.joinConditions(where, "item_id = " + uri.getPathSegments().get(1));
                break;
            case DOWNLOAD_SESSION:
                table = "download_session";
                break;
            case PREVIEW_MEDIA:
                table = "preview_media";
                break;
            case PREVIEW_MEDIA_ID:
                table = "preview_media";
                where = PathSegment.joinConditions(where, "item_id = " + uri.getPathSegments().get(1));
                break;
            case UPDATES_NOTIFIED:
                table = "updates_notified";
                break;
            case UPDATES_NOTIFIED_ID:
                table = "updates_notified";
                where = PathSegment.joinConditions(where, "item_id = " + uri.getPathSegments().get(1));
                break;
            case INSTALLED_PACKAGES: {
                table = "installed_packages";
                break;
            }
            case SIGNALS: {
                table = "signals";
                break;
            }
            case CONFIGURATION: {
                table = "configuration";
                break;
            }
            case PENDING_DOWNLOAD_INTENTS: {
                table = "pending_actions";
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: ".concat(String.valueOf(uri)));

        }

        // download_session lives in the AnalyticsDbHelper database, so it is queried there. Every
        // other table name is read from the store database.
        if ("download_session".equalsIgnoreCase(table)) {
            SQLiteDatabase sessionDb = downloadSessionHelper.getWritableDatabase();
            return sessionDb.query(table, projection, where, selectionArgs, null, null, sortOrder);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Passes the possibly empty where string and the caller's original selectionArgs, which
        // must also cover any placeholders in the caller's selection.
        return db.query(table, projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {

        switch (UriMatcherCode.values()[uriMatcher.match(uri)]) {
            case ITEMS:
                return "vnd.android.cursor.dir/vnd.sample.items";
            case ITEMS_DETAILS:
                return "vnd.android.cursor.dir/vnd.sample.items";
            case ITEMS_ID:
                return "vnd.android.cursor.dir/vnd.sample.items";
            case ITEMS_DETAILS_ID:
                return "vnd.android.cursor.dir/vnd.sample.items";
            default:
                throw new IllegalArgumentException("Unknown URI ".concat(String.valueOf(uri)));
        }

    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        switch (UriMatcherCode.values()[uriMatcher.match(uri)]) {
            case ITEMS: return null;

            case ITEMS_ID: return plainTextClipDescription.filterMimeTypes(mimeTypeFilter);

            default: throw new IllegalArgumentException("Unknown URI ".concat(String.valueOf(uri)));
        }

    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {
        String[] mimeTypes = getStreamTypes(uri, mimeTypeFilter);
        if (mimeTypes != null) {
            // query's ITEMS_ID branch returns StoreDatabase.queryItem's cursor and does not apply
            // the projection passed here, so the streamed columns are those of that cursor.
            Cursor c = query(uri, defaultProjection, null, null, null);
            // The cursor must have a first row. Otherwise it is closed here and
            // FileNotFoundException is thrown, so no pipe is opened for a missing item.
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                throw new FileNotFoundException("Unable to query ".concat(String.valueOf(uri)));
            }

            // openPipeHelper returns the read end and calls writeDataToPipe with the cursor, which
            // closes it. The first acceptable type is used, and the length is reported as unknown
            // because the text is produced as it is written.
            return new AssetFileDescriptor(
                    openPipeHelper(uri, mimeTypes[0], opts, c, this), 0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        // Reached when getStreamTypes returned null, which only the ITEMS code does without
        // throwing.
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Without both helpers nothing is written, and the request URI is returned as if the
        // insert had succeeded.
        if (databaseHelper == null || downloadSessionHelper == null) {
            return uri;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (UriMatcherCode.values()[uriMatcher.match(uri)]) {
            case ITEMS: {
                if (uriMatcher.match(uri) != UriMatcherCode.ITEMS.ordinal()) {
                    throw new IllegalArgumentException("[Insert](01)Unknown URI: ".concat(String.valueOf(uri)));
                }
                // "appid" is the null-column hack, used when values is empty so SQLite still gets
                // an INSERT. SQLiteDatabase.insert returns -1 on failure, so a failed insert
                // returns null with no notification.
                long rowID = db.insert("items", "appid", values);

                if (rowID > 0L) {
                    // The notified URI is built from ProviderUris.itemIdUri and the new row id,
                    // not from the request URI. An observer has to watch that URI, or a parent
                    // with descendants, to see the change.
                    Uri _uri = ContentUris.withAppendedId(ProviderUris.itemIdUri, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                return null;
            }
            case ITEMS_DETAILS: {
                if (uriMatcher.match(uri) != UriMatcherCode.ITEMS_DETAILS.ordinal()) {
                    throw new IllegalArgumentException("[Insert](01)Unknown URI: ".concat(String.valueOf(uri)));
                }
                long rowID = db.insert("items", "appid", values);

                if (rowID > 0L) {
                    // Has the same insert and result rules as ITEMS, but the new row's URI is
                    // built from the item-details base URI.
                    Uri _uri = ContentUris.withAppendedId(ProviderUris.itemDetailsIdUri, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                return null;
            }
            // Writes to the AnalyticsDbHelper database. The insert result is not checked, so the
            // request URI comes back whether or not a row was added.
            case DOWNLOAD_SESSION: {
                SQLiteDatabase sessionDb = downloadSessionHelper.getWritableDatabase();
                sessionDb.insert("download_session", null, values);
                return uri;
            }
            // Leaves the switch so the user_downloads insert after it runs. The other table cases
            // return from inside their own branch.
            case DOWNLOAD_USER_ITEM:
                break;
            // These inserts ignore the returned row id, return the request URI, and send no change
            // notification.
            case DOWNLOAD_SYSTEM_ITEM: {
                db.insert("system_downloads", null, values);
                return uri;
            }
            case SIGNALS: {
                db.insert("signals", null, values);
                return uri;
            }
            case CONFIGURATION: {
                db.insert("configuration", null, values);
                return uri;
            }
            case PENDING_DOWNLOAD_INTENTS: {
                db.insert("pending_actions", null, values);
                return uri;
            }
            default:
                throw new IllegalArgumentException("[Insert](02)Unknown URI: ".concat(String.valueOf(uri)));
        }

        // Reached by DOWNLOAD_USER_ITEM
        db.insert("user_downloads", null, values);
        return uri;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        // With no helpers bound, returns 0 without touching a database.
        if (databaseHelper == null || downloadSessionHelper == null) {
            return rowsDeleted;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor cursor;
        switch (UriMatcherCode.values()[uriMatcher.match(uri)]) {
            case REGISTRATION:
                rowsDeleted = db.delete("registration", selection, selectionArgs);
                break;
            case CATEGORIES:
                rowsDeleted = db.delete("categories", selection, selectionArgs);
                break;
            // Counts every row in items with an unfiltered query first. The delete runs only when
            // the table has rows, so on an empty table the caller's selection is never applied and
            // 0 is returned.
            case ITEMS:
                qb.setTables("items");
                qb.setProjectionMap(itemsProjectionMap);
                cursor = qb.query(db, null, null, null, null, null, null);

                if (cursor.getCount() > 0) {
                    rowsDeleted = db.delete("items", selection, selectionArgs);

                }
                cursor.close();
                break;
            case ITEMS_ID: {
                // Binds the item id from path segment 2 as the first argument and appends the
                // caller's arguments after it. For "items/aptoide/42" with selection "price = ?"
                // and args ["0"], the delete runs "item_id = ? AND price = ?" with ["42", "0"].
                String id = uri.getPathSegments().get(2);
                String idSelection = "item_id = ?";
                rowsDeleted = db.delete("items", selection != null ? idSelection + " AND " + selection : idSelection, selectionArgs == null ? new String[] {id} : DatabaseUtils.appendSelectionArgs(new String[] {id}, selectionArgs));
                break;
            }
            case DOWNLOAD_USER_ITEM:
                rowsDeleted = db.delete("user_downloads", selection, selectionArgs);
                break;
            case DOWNLOAD_SYSTEM_ITEM:
                rowsDeleted = db.delete("system_downloads", selection, selectionArgs);
                break;
            case DOWNLOAD_SESSION: {
                // download_session rows are removed from the AnalyticsDbHelper database, matching
                // where query and insert keep them.
                SQLiteDatabase sessionDb = downloadSessionHelper.getWritableDatabase();
                rowsDeleted = sessionDb.delete("download_session", selection, selectionArgs);
                break;
            }
            case INSTALLED_PACKAGES: {
                rowsDeleted = db.delete("installed_packages", selection, selectionArgs);
                break;
            }
            case SIGNALS: {
                rowsDeleted = db.delete("signals", selection, selectionArgs);
                break;
            }
            case CONFIGURATION: {
                rowsDeleted = db.delete("configuration", selection, selectionArgs);
                break;
            }
            case PENDING_DOWNLOAD_INTENTS: {
                rowsDeleted = db.delete("pending_actions", selection, selectionArgs);
                break;
            }
            // CACHE is the cached_packages table. Its path is handled here and in update, but not
            // in query or insert.
            case CACHE: {
                rowsDeleted = db.delete("cached_packages", selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI ".concat(String.valueOf(uri)));
        }

        // The notification uses the request URI, so observers of a parent URI see it only if they
        // registered for descendants.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        if (databaseHelper == null || downloadSessionHelper == null) {
            return count;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (UriMatcherCode.values()[uriMatcher.match(uri)]) {
            case CATEGORIES:
                count = db.update("categories", values, selection, selectionArgs);
                break;
            // ITEMS and ITEMS_DETAILS update the same items table with the caller's selection
            // unchanged.
            case ITEMS:
                count = db.update("items", values, selection, selectionArgs);
                break;
            case ITEMS_DETAILS:
                count = db.update("items", values, selection, selectionArgs);
                break;
            // The item id comes from segment 2 of the three-segment path, as in query and delete.
            case ITEMS_ID: {
                String id = uri.getPathSegments().get(2);
                count = db.update("items", values, "item_id = " + id + (!TextUtils.isEmpty(selection) ? " AND " + '(' + selection + ')' : ""), selectionArgs);
                break;
            }
            case ITEMS_DETAILS_ID: {
                String id = uri.getPathSegments().get(2);
                count = db.update("items", values, "item_id = " + id + (!TextUtils.isEmpty(selection) ? " AND " + '(' + selection + ')' : ""), selectionArgs);
                break;
            }
            case DOWNLOAD_USER_ITEM: {
                count = db.update("user_downloads", values, selection, selectionArgs);
                break;
            }
            case DOWNLOAD_USER_ITEM_ID: {
                count = db.update("user_downloads", values, "item_id = " + uri.getPathSegments().get(1), null);
                break;
            }
            case DOWNLOAD_SYSTEM_ITEM: {
                count = db.update("system_downloads", values, selection, selectionArgs);
                break;
            }
            case DOWNLOAD_SYSTEM_ITEM_ID: {
                count = db.update("system_downloads", values, "item_id = " + uri.getPathSegments().get(1), null);
                break;
            }
            case DOWNLOAD_SESSION: {
                // download_session updates go to the AnalyticsDbHelper database, as they do in
                // query, insert and delete.
                SQLiteDatabase sessionDb = downloadSessionHelper.getWritableDatabase();
                count = sessionDb.update("download_session", values, selection, selectionArgs);
                break;
            }
            case SIGNALS: {
                count = db.update("signals", values, selection, selectionArgs);
                break;
            }
            case CONFIGURATION: {
                count = db.update("configuration", values, selection, selectionArgs);
                break;
            }
            case PENDING_DOWNLOAD_INTENTS: {
                count = db.update("pending_actions", values, selection, selectionArgs);
                break;
            }
            case CACHE: {
                count = db.update("cached_packages", values, selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: ".concat(String.valueOf(uri)));
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Returns null when onCreate has not bound both helpers, before extras is read.
        if (databaseHelper == null || downloadSessionHelper == null) {
            return null;
        }
        // Stays null for addOrModifyInstalledPackage, removeInstalledPackage, unknown method
        // names, and hasUserPaid when no answer is available.
        Bundle bundle = null;

        boolean value;
        if (method.equals("getSessionId")) {
            StoreDatabase store = databaseHelper;
            String appId = extras.getString("appid");
            // Looks in both download tables for the item. The session id comes from the first row
            // found, and an empty string is returned when neither table has the item.
            // String.valueOf turns a missing appid into the text "null".
            Cursor cursor = store.database.rawQuery("SELECT * FROM user_downloads WHERE item_id=? UNION SELECT * FROM system_downloads WHERE item_id=?",
                    new String[] { String.valueOf(appId), String.valueOf(appId) });
            String session = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("session_id")) : "";
            cursor.close();
            bundle = new Bundle();

            bundle.putString("sessionId", session);
        }
        else if (method.equals("getIconFor")) {
            // The caller must put an ApplicationIdentity under "applicationIdentity". Any other
            // serializable there makes this cast throw ClassCastException.
            ApplicationIdentity app = (ApplicationIdentity) extras.getSerializable("applicationIdentity");
            String icon = IconStore.getIconPath(getContext(), app);

            bundle = new Bundle();

            bundle.putString("icon", icon);
        }
        else if (method.equals("getCategoryIcon")) {
            String category = extras.getString("categoryId");
            String icon = CategoryStore.getCategoryIconPath(getContext(), category);

            bundle = new Bundle();
            bundle.putString("icon", icon);
        }
        else if (method.equals("getCategorySmallIcon")) {
            String category = extras.getString("categoryId");
            String icon = CategoryStore.getCategorySmallIconPath(getContext(), category);

            bundle = new Bundle();
            bundle.putString("icon", icon);
        }
        else if (method.equals("getScreenshotsFor")) {
            ApplicationIdentity app = (ApplicationIdentity) extras.getSerializable("applicationIdentity");
            ArrayList<ApplicationScreenshot> screenshots = ScreenshotLoader.loadScreenshots(getContext(), app);
            bundle = new Bundle();
            bundle.putSerializable("screenshots", screenshots);
        }
        else if (method.equals("getDownloadLink")) {
            // Resolves a download link for one application and records it on that item's rows in
            // both download tables, matched by item id and source.
            ApplicationIdentity identity = (ApplicationIdentity) extras.getSerializable("applicationIdentity");
            String sessionId = extras.getString("sessionId");
            // Bundle.getBoolean returns false when "isUpdate" is absent, so a missing flag is
            // treated as a fresh install.
            Boolean upgradeOp = extras.getBoolean("isUpdate");

            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            StoreDatabase store = StoreDatabase.instance;
            String itemInfo = store.getItemInfo(identity);
            String downloadLink;
            // Sources starting with "aptoide" take the link from the fetched App's file path.
            // Every other source asks StoreApiClient, passing the session id, the update flag and
            // the stored item info.
            if (identity.getSource().startsWith("aptoide")) {
                App app = ServiceStarter.fetchApp(context, identity);
                if (app != null) {
                    downloadLink = app.getFile().getPath();
                } else {
                    downloadLink = null;
                }
            } else {
                downloadLink = StoreApiClient.getDownloadLink(context, identity, sessionId, upgradeOp, itemInfo);
            }

            // The link is written even when it is null, which clears download_link on the matching
            // rows. The same value, possibly null, is returned under "downloadLink".
            ContentValues keys = new ContentValues();
            keys.put("download_link", downloadLink);
            String where = "item_id = ? AND source = ?";
            String[] whereArgs = new String[] { String.valueOf(identity.getItemId()), String.valueOf(identity.getSource()) };
            store.database.update("user_downloads", keys, where, whereArgs);
            store.database.update("system_downloads", keys, where, whereArgs);

            bundle = new Bundle();
            bundle.putString("downloadLink", downloadLink);
        }
        else if (method.equals("hasUserPaid")) {
            String itemId = extras.getString("itemId");
            String source = extras.getString("source");

            // A null answer from StoreApiClient leaves bundle null, so callers can tell "unknown"
            // apart from a definite false.
            Boolean isPaid = StoreApiClient.hasUserPaid(getContext(), new ApplicationIdentity(itemId, source));

            if (isPaid != null) {
                bundle = new Bundle();
                bundle.putBoolean("hasUserPaid", isPaid);
            }
        }
        else if (method.equals("updateProcurementStatus")) {
            String itemId = extras.getString("itemId");
            String appSource = extras.getString("app_source");
            String packageName = extras.getString("packageName");
            String status = extras.getString("status");
            String sessionId = extras.getString("sessionId");
            // A missing "isUpdate" or "online" reads as false. All string inputs may be null and
            // are passed to ProcurementTracker unchanged.
            boolean upgradedVersion = extras.getBoolean("isUpdate");
            String source = extras.getString("source");

            String sourceType = extras.getString("source_type");
            String subSource = extras.getString("sub_source_type");
            boolean isFromWebView = extras.getBoolean("online");

            String transactionId = extras.getString("paymentTransactionId");
            String billingMethod = extras.getString("paymentResponse");


            // Passes everything to ProcurementTracker and returns its boolean result under
            // "status".
            value = ProcurementTracker.recordProcurement(
                    getContext(),
                    itemId,
                    appSource,
                    packageName,
                    status,
                    sessionId,
                    upgradedVersion,
                    source,
                    sourceType,
                    subSource,
                    isFromWebView,
                    transactionId,
                    billingMethod
            );
            bundle = new Bundle();
            bundle.putBoolean("status", value);
        }
        else if (method.equals("search")) {
            // Search parameters arrive as strings in extras. The results come back as a
            // serializable list under "applications".
            String query = extras.getString("query");
            String start = extras.getString("start");
            String limit = extras.getString("limit");
            String filterLevel = extras.getString("filterLevel");

            SearchFeed dataLoader = new SearchFeed();
            Context context = getContext();
            Integer.parseInt(filterLevel);
            ArrayList<ApplicationDetails> details = dataLoader.searchApps(context, query, start, limit);
            bundle = new Bundle();
            bundle.putSerializable("applications", details);
        }
        else if (method.equals("myApps")) {
            // Returns the installed applications as ApplicationDetails, using the same
            // "applications" key as the search and update lists.
            InstalledAppsFeed dataLoader = new InstalledAppsFeed();
            ArrayList<ApplicationDetails> details = dataLoader.getInstalledApps(getContext());
            bundle = new Bundle();
            bundle.putSerializable("applications", details);
        }
        else if (method.equals("getHasHadApplications")) {
            bundle = new Bundle();
            // Returns AppHistorySync's result under "status".
            value = AppHistorySync.syncHistory(getContext());
            bundle.putBoolean("status", value);
        }
        else if (method.equals("getSystemAppsToBeUpdated")) {
            // Both update branches return lists of ApplicationDetails under "applications". The
            // system variant uses fetchUpdates and the other uses syncUpdates.
            ArrayList<ApplicationDetails> details = UpdatesLoader.fetchUpdates(getContext());
            bundle = new Bundle();
            bundle.putSerializable("applications", details);
        }
        else if (method.equals("getAppsToBeUpdated")) {
            ArrayList<ApplicationDetails> details = UpdatesLoader.syncUpdates(getContext());
            bundle = new Bundle();
            bundle.putSerializable("applications", details);
        }
        else if (method.equals("addOrModifyInstalledPackage")) {
            String packageName = extras.getString("packageName");
            String path = extras.getString("path");
            int versionCode = extras.getInt("version");
            boolean isSystem = extras.getBoolean("isSystem");
            String source = extras.getString("app_source");
            // Upserts one installed_packages row keyed by the package column. It tries an update
            // first and inserts only when no row matched, so repeated calls for the same package
            // keep a single row.
            PackageDetails packageDetails = new PackageDetails(packageName, path, versionCode, isSystem);

            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String where = "package = ?";
            int updated = db.update("installed_packages", packageDetails.toContentValues(), where, new String[] { String.valueOf(packageName) });

            if (updated == 0){
                db.insert("installed_packages", null, packageDetails.toContentValues());
            }

            // When a source is given, the package is also cached as a "device/apps" entry with the
            // literal text "null" for both other arguments. removeInstalledPackage deletes these
            // rows by package and the same type.
            if (source != null) {
                Context context = getContext();
                AppKey key = new AppKey(packageName, source);
                ArrayList<AppKey> all = new ArrayList<>();
                all.add(key);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                StoreDatabase.instance.cachePackagesForDay("device/apps", "null", "null", all);
            }
        }
        else if (method.equals("removeInstalledPackage")) {
            // Deletes the package from installed_packages and its "device/apps" rows from
            // cached_packages. It returns null like the add branch.
            String packageName = extras.getString("packageName");
            extras.getString("app_source");

            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String where = "package = ?";
            db.delete("installed_packages", where, new String[] { String.valueOf(packageName) });

            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            SQLiteOpenHelper helper = StoreDatabase.instance;
            String cacheWhere = "package = ? AND type = 'device/apps'";
            helper.getWritableDatabase().delete("cached_packages", cacheWhere, new String[] { String.valueOf(packageName) });
        }
        else if (method.equals("getInstalledPackages")) {
            ArrayList<PackageDetails> details = InstalledPackages.loadPackageDetails(getContext());
            bundle = new Bundle();
            bundle.putSerializable("packageDetailsList", details);
        }
        else if (method.equals("refreshInstalledPackages")) {
            ArrayList<PackageDetails> details = InstalledPackages.refreshInstalledPackages(getContext());
            bundle = new Bundle();
            bundle.putSerializable("packageDetailsList", details);
        }
        else if (method.equals("getHasHadInterval")) {
            // Every configuration branch follows the same shape. It reads the key from
            // StoreDatabase; if the key is missing, it runs ConfigManager.fetchConfig and reads
            // again; if the key is still missing, a fixed default is used.
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String interval = StoreDatabase.instance.getConfiguration("hasHadUpdatesInterval");
            if (interval == null) {
                // This branch and the other two update intervals fetch configuration on any
                // thread, including the main thread, unlike the branches guarded by the Looper
                // check further down.
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                interval = StoreDatabase.instance.getConfiguration("hasHadUpdatesInterval");
            }
            // A stored value that is not an integer makes Integer.parseInt throw
            // NumberFormatException. The default 86400000 applies only when the key is absent.
            bundle.putInt("interval", interval != null ? Integer.parseInt(interval) : 86400000);
        }
        else if (method.equals("getSystemUpdatesInterval")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String interval = StoreDatabase.instance.getConfiguration("systemUpdatesInterval");
            if (interval == null) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                interval = StoreDatabase.instance.getConfiguration("systemUpdatesInterval");
            }
            // The default for this key is 14400000, a sixth of the 86400000 used by the other two
            // interval keys.
            bundle.putInt("interval", interval != null ? Integer.parseInt(interval) : 14400000);
        }
        else if (method.equals("getApplicationUpdatesInterval")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String interval = StoreDatabase.instance.getConfiguration("applicationUpdatesInterval");
            if (interval == null) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                interval = StoreDatabase.instance.getConfiguration("applicationUpdatesInterval");
            }
            bundle.putInt("interval", interval != null ? Integer.parseInt(interval) : 86400000);
        }
        else if (method.equals("getApplicationUpdatesMuteInterval")) {
            // Mute and cache-expiry intervals come from ConfigManager directly, which applies its
            // own defaults.
            bundle = new Bundle();
            bundle.putInt("interval", ConfigManager.getApplicationUpdatesMuteInterval(getContext()));
        }
        else if (method.equals("getClientCacheExpiryInterval")) {
            bundle = new Bundle();
            bundle.putInt("interval", ConfigManager.getClientCacheExpiryInterval(getContext()));
        }
        else if (method.equals("getWelcomeWizardHeaderText")) {
            bundle = new Bundle();
            Context context = getContext();
            String title = null;
            // Reads the header text from the signals rows named welcomeWizardHeaderText through
            // the ContentResolver, not the database object. The "value" column of the first row
            // wins, and without one the default_banner_text string resource is used.
            Cursor cursor = context.getContentResolver().query(ProviderUris.signalsUri, null, "name = 'welcomeWizardHeaderText'", null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    title = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
            }

            bundle.putString("welcomeWizardHeaderText", title != null ? title : context.getString(StringIds.default_banner_text));
        }
        else if (method.equals("getApplicationDetails")) {
            bundle = new Bundle();
            Context context = getContext();
            // The caller must pass an ApplicationIdentity array under "applicationIdentity". The
            // result list follows the given sortOrder.
            ApplicationIdentity[] applicationIds = (ApplicationIdentity[]) extras.getSerializable("applicationIdentity");
            String sortOrder = extras.getString("sortOrder");
            ArrayList<ApplicationDetails> applications = new ArrayList<>();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            StoreDatabase db = StoreDatabase.instance;
            applications.addAll(db.getApplicationDetails(applicationIds, sortOrder));
            // If fewer or more rows come back than identities were asked for, details for all of
            // them are loaded through AppDetailsLoader and the list is rebuilt from the database.
            // A second mismatch is returned as it is.
            if (applications.size() != applicationIds.length) {
                AppDetailsLoader.loadDetails(context, applicationIds);
                applications.clear();
                applications.addAll(db.getApplicationDetails(applicationIds, sortOrder));
            }
            bundle.putSerializable("applications", applications);
        }
        else if (method.equals("getWelcomeWizardReminderDays")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String remind = StoreDatabase.instance.getConfiguration("welcomeWizardReminderDays");
            if (remind == null) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                remind = StoreDatabase.instance.getConfiguration("welcomeWizardReminderDays");
            }
            // The stored value is comma-separated. For example, "2,5" gives ["2", "5"], and an
            // absent key gives ["1", "3", "7"]. Parts are not trimmed, so "2, 5" yields " 5".
            bundle.putStringArray("welcomeWizardReminderDays", remind != null ? remind.split(",") : new String[]{"1", "3", "7"});
        }
        else if (method.equals("getUpdateNotificationLimit")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String notification = StoreDatabase.instance.getConfiguration("updateNotificationLimit");
            if (notification == null) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                notification = StoreDatabase.instance.getConfiguration("updateNotificationLimit");
            }
            // Defaults to 3 when the key is absent. A stored non-integer throws
            // NumberFormatException.
            bundle.putInt("updateNotificationLimit", notification != null ? Integer.parseInt(notification) : 3);
        }
        else if (method.equals("getAutoOpenDelay")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String delay = StoreDatabase.instance.getConfiguration("autoOpenDelay");
            // The configuration is only fetched again when not on the main thread
            if (delay == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                delay = StoreDatabase.instance.getConfiguration("autoOpenDelay");
            }
            // When the key is absent, or the call runs on the main thread and skips the fetch, the
            // default 30000 is returned.
            bundle.putInt("interval", delay != null ? Integer.parseInt(delay) : 30000);
        }
        else if (method.equals("isAptoideEnabled")) {
            // All three aptoide flag branches write their result under the same key
            // "isAptoideEnabled", so callers read that key whichever method they called.
            bundle = new Bundle();
            bundle.putBoolean("isAptoideEnabled", ConfigManager.isAptoideEnabled(getContext()));
        }
        else if (method.equals("isAptoideSearchEnabled")) {
            bundle = new Bundle();
            bundle.putBoolean("isAptoideEnabled", ConfigManager.isAptoideSearchEnabled(getContext()));
        }
        else if (method.equals("isAptoideFeaturedEnabled")) {
            bundle = new Bundle();
            bundle.putBoolean("isAptoideEnabled", ConfigManager.isAptoideFeaturedEnabled(getContext()));
        }
        else if (method.equals("getBannerFilterLevel")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String filterLevel = StoreDatabase.instance.getConfiguration("bannerFilterLevel");
            // The filter-level branches use the same main-thread rule. On the main thread a
            // missing key goes straight to its FilterLevels default without fetching.
            if (filterLevel == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                filterLevel = StoreDatabase.instance.getConfiguration("bannerFilterLevel");
            }
            bundle.putInt("filterLevel", filterLevel != null ? Integer.parseInt(filterLevel) : FilterLevels.DEFAULT_LEVEL);
        }
        else if (method.equals("getFeaturedFilterLevel")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String filterLevel = StoreDatabase.instance.getConfiguration("featuredFilterLevel");
            if (filterLevel == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                filterLevel = StoreDatabase.instance.getConfiguration("featuredFilterLevel");
            }
            // Only the featured and free branches use their own FilterLevels constants. The other
            // filter-level keys default to DEFAULT_LEVEL.
            bundle.putInt("filterLevel", filterLevel != null ? Integer.parseInt(filterLevel) : FilterLevels.FEATURED_LEVEL);
        }
        else if (method.equals("getPopularFilterLevel")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String filterLevel = StoreDatabase.instance.getConfiguration("popularFilterLevel");
            if (filterLevel == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                filterLevel = StoreDatabase.instance.getConfiguration("popularFilterLevel");
            }
            bundle.putInt("filterLevel", filterLevel != null ? Integer.parseInt(filterLevel) : FilterLevels.DEFAULT_LEVEL);
        }
        else if (method.equals("getFreeFilterLevel")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String filterLevel = StoreDatabase.instance.getConfiguration("freeFilterLevel");
            if (filterLevel == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                filterLevel = StoreDatabase.instance.getConfiguration("freeFilterLevel");
            }
            bundle.putInt("filterLevel", filterLevel != null ? Integer.parseInt(filterLevel) : FilterLevels.FREE_LEVEL);
        }
        else if (method.equals("getNewFilterLevel")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String filterLevel = StoreDatabase.instance.getConfiguration("newFilterLevel");
            if (filterLevel == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                filterLevel = StoreDatabase.instance.getConfiguration("newFilterLevel");
            }
            bundle.putInt("filterLevel", filterLevel != null ? Integer.parseInt(filterLevel) : FilterLevels.DEFAULT_LEVEL);
        }
        else if (method.equals("getPaidFilterLevel")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String filterLevel = StoreDatabase.instance.getConfiguration("paidFilterLevel");
            if (filterLevel == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                filterLevel = StoreDatabase.instance.getConfiguration("paidFilterLevel");
            }
            bundle.putInt("filterLevel", filterLevel != null ? Integer.parseInt(filterLevel) : FilterLevels.DEFAULT_LEVEL);
        }
        else if (method.equals("getRecommentedFilterLevel")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String filterLevel = StoreDatabase.instance.getConfiguration("recommendedFilterLevel");
            if (filterLevel == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                filterLevel = StoreDatabase.instance.getConfiguration("recommendedFilterLevel");
            }
            bundle.putInt("filterLevel", filterLevel != null ? Integer.parseInt(filterLevel) : FilterLevels.DEFAULT_LEVEL);
        }
        else if (method.equals("getDynamicCollectionsFilterLevel")) {
            bundle = new Bundle();
            // Unlike the branches around it, this filter level comes straight from ConfigManager,
            // with no local read or main-thread check here.
            bundle.putInt("filterLevel", ConfigManager.getDynamicCollectionsFilterLevel(getContext()));
        }
        else if (method.equals("getReferrerDelay")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String delay = StoreDatabase.instance.getConfiguration("referrerDelayInMillis");
            if (delay == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                delay = StoreDatabase.instance.getConfiguration("referrerDelayInMillis");
            }
            // Both delays are returned under the key "count", not "interval". The defaults are
            // 2000 for the referrer delay and 5000 for the splash screen.
            bundle.putInt("count", delay != null ? Integer.parseInt(delay) : 2000);
        }
        else if (method.equals("getSplashScreenDelay")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String delay = StoreDatabase.instance.getConfiguration("splashScreenDelayInMillis");
            if (delay == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                delay = StoreDatabase.instance.getConfiguration("splashScreenDelayInMillis");
            }
            bundle.putInt("count", delay != null ? Integer.parseInt(delay) : 5000);
        }
        else if (method.equals("isAdmobEnabled")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String isAdmobEnable = StoreDatabase.instance.getConfiguration("admobEnabled");
            if (isAdmobEnable == null) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                isAdmobEnable = StoreDatabase.instance.getConfiguration("admobEnabled");
            }
            // False unless the stored value is "true" in any letter case. A missing key after the
            // fetch also gives false.
            bundle.putBoolean("isEnabled", isAdmobEnable != null && Boolean.parseBoolean(isAdmobEnable));
        }
        else if (method.equals("getBannerItemsCount")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String count = StoreDatabase.instance.getConfiguration("bannerItemsCount");
            if (count == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                count = StoreDatabase.instance.getConfiguration("bannerItemsCount");
            }
            // Defaults to 15 items when the key is absent, or when a main-thread call skips the
            // fetch.
            bundle.putInt("count", count != null ? Integer.parseInt(count) : 15);
        }
        else if (method.equals("isCrashHidden")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String isEnabled = StoreDatabase.instance.getConfiguration("isCrashHidden");
            if (isEnabled == null) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                isEnabled = StoreDatabase.instance.getConfiguration("isCrashHidden");
            }
            // Defaults the opposite way to admobEnabled: a key still absent after fetching gives
            // true. Only a stored value other than "true" gives false.
            bundle.putBoolean("isEnabled", isEnabled == null || Boolean.parseBoolean(isEnabled));
        }
        else if (method.equals("attemptProcurementStatus")) {
            bundle = new Bundle();
            // Returns ProcurementTracker.sendPendingUpdates' result under "status".
            bundle.putBoolean("status", ProcurementTracker.sendPendingUpdates(getContext()));
        }
        else if (method.equals("rateApp")) {
            bundle = new Bundle();
            String packageName = extras.getString("packageName");
            // Bundle.getFloat returns 0.0 when "rating" is absent, so a missing rating is sent as
            // zero.
            float rating = extras.getFloat("rating");
            bundle.putBoolean("status", RatingManager.rateApp(getContext(), packageName, rating));
        }
        else if (method.equals("getUserRating")) {
            bundle = new Bundle();
            String packageName = extras.getString("packageName");
            // The user's rating is returned under "status" as a float, reusing the key the boolean
            // branches use.
            float rating = RatingManager.getUserRating(getContext(), packageName);
            bundle.putFloat("status", rating);
        }
        else if (method.equals("getDMDisabledDetectionCountThreshold")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String count = StoreDatabase.instance.getConfiguration("DMDisabledDetectionCountThreshold");
            if (count == null && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                count = StoreDatabase.instance.getConfiguration("DMDisabledDetectionCountThreshold");
            }
            // Defaults to 1 when the key is absent or the fetch is skipped on the main thread.
            bundle.putInt("DMDisabledDetectionCountThreshold", count != null ? Integer.parseInt(count) : 1);
        }
        else if (method.equals("getDynamicCollection")) {
            bundle = new Bundle();
            CollectionLoader dataLoader = new CollectionLoader();
            // The full collections come from a CollectionLoader instance. The minimal variant
            // below uses a static loader method and the same "dynamicCollections" key.
            bundle.putSerializable("dynamicCollections", dataLoader.loadAllCollections(getContext()));
        }
        else if (method.equals("getDynamicCollectionMinimal")) {
            bundle = new Bundle();
            bundle.putSerializable("dynamicCollections", CollectionLoader.loadCollectionList(getContext()));
        }
        else if (method.equals("getAppsInCollection")) {
            bundle = new Bundle();
            String id = extras.getString("collectionId");
            // Bundle.getInt returns 0 for a missing "start" or "limit", so a paging value the
            // caller omits arrives as zero.
            int start = extras.getInt("start");
            int limit = extras.getInt("limit");
            CollectionLoader dataLoader = new CollectionLoader();

            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            CollectionRecord record = StoreDatabase.instance.getDynamicCollection(id);
            // An unknown collection id triggers CollectionLoader.fetchCollections and one more
            // lookup. If the id is still unknown, a null record is passed to loadCollection.
            if (record == null) {
                CollectionLoader.fetchCollections(context);

                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                record = StoreDatabase.instance.getDynamicCollection(id);
            }

            // Returned as a Parcelable under "dynamicCollections", whereas the two collection-list
            // branches store a Serializable under the same key.
            bundle.putParcelable("dynamicCollections", dataLoader.loadCollection(context, record, start, limit));
        }
        else if (method.equals("isDynamicCollectionEnabled")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String dynamicCollectionEnabled = StoreDatabase.instance.getConfiguration("aptoideDynamicCollection");
            if (dynamicCollectionEnabled == null) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                dynamicCollectionEnabled = StoreDatabase.instance.getConfiguration("aptoideDynamicCollection");
            }
            // False unless the stored "aptoideDynamicCollection" value parses as true. An absent
            // key after the fetch also gives false.
            bundle.putBoolean("isDynamicCollectionEnabled", dynamicCollectionEnabled != null ? Boolean.parseBoolean(dynamicCollectionEnabled) : false);
        }
        else if (method.equals("isPaidTabVisible")) {
            bundle = new Bundle();
            Context context = getContext();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            String isPaidTabVisible = StoreDatabase.instance.getConfiguration("isPaidTabVisible");
            if (isPaidTabVisible == null) {
                ConfigManager.fetchConfig(context);
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                isPaidTabVisible = StoreDatabase.instance.getConfiguration("isPaidTabVisible");
            }
            // Returned under "isVisible". It is false when the key is absent after fetching or
            // holds anything but "true".
            bundle.putBoolean("isVisible", isPaidTabVisible != null ? Boolean.parseBoolean(isPaidTabVisible) : false);
        }
        // Returns null for any method string that matched no branch above.
        return bundle;
    }
}
