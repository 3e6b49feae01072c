/*
 * Keeps a local SQLite cache of a store catalogue: item details and their screenshots, categories,
 * per-query package lists, configuration values, records of update notifications, and dynamic
 * collections. Most rows get an expiry moment in epoch milliseconds when written, and reads
 * compare it with the current clock, so stale rows stay in their tables but are no longer
 * returned. Every read and write goes through the public database field, which must be opened and
 * assigned before any call. Any schema change in either direction drops all tables and rebuilds
 * them through onCreate, after copying two older tables into the analytics helper when the source
 * version is 8 to 15.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.model.ApplicationScreenshot;
import com.zenreren.playstore.provider.model.Category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StoreDatabase extends SQLiteOpenHelper {
    public static StoreDatabase instance;
    /**
     * Used by onUpgrade, saveUpdatesNotified and insertDynamicCollection; the constructor passes
     * its argument only to the superclass, so this field must be set separately before those
     * calls.
     */
    public Context context;
    /**
     * The handle that every query method uses. It stays null until it is assigned, and close()
     * checks for null and for an already-closed handle before closing it.
     */
    public SQLiteDatabase database = null;
    /**
     * Only saveApplicationDetails takes this lock, so that one item row and its preview_media rows
     * are written without another save interleaving; other methods run unguarded.
     */
    private final Object lock = new Object();

    public StoreDatabase(Context context) {
        // Schema version 20: a stored version other than 20 triggers onUpgrade or onDowngrade, and
        // both of them rebuild every table.
        super(context, "database.db", null, 20);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // All tables are created in one transaction. If any statement throws, the exception is
        // printed and endTransaction rolls back, so none of the tables are left created.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE registration (version_code TEXT,token TEXT,expiration TEXT);");
            db.execSQL("CREATE TABLE categories (category_id TEXT,category_name TEXT,category_icon_url TEXT,category_small_icon_url TEXT,expiry_time TEXT);");
            // Rows are matched by item_id and source in code, not by a constraint. expiry_time
            // holds epoch milliseconds and is compared with the current time on reads.
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,item_id TEXT,source TEXT,item_name TEXT,item_icon TEXT,category_id TEXT,category_name TEXT,developer TEXT,developer_email TEXT,developer_website TEXT,average_rating TEXT,user_rating TEXT,video_url TEXT,price TEXT,download_count TEXT,apk_size TEXT,silent INTEGER DEFAULT 0,description_short TEXT,description TEXT,whats_new TEXT,version TEXT,version_code TEXT,package_name TEXT,app_type TEXT,has_user_paid TEXT,insert_order INTEGER DEFAULT 0,privacy TEXT,rank TEXT,class TEXT,promo TEXT,expiry_time INTEGER);");
            // One row per package per list. parameters holds the two query parameters joined by a
            // comma, and time_stamp holds the expiry moment rather than the time of writing.
            db.execSQL("CREATE TABLE cached_packages(type TEXT,parameters TEXT,package TEXT,source TEXT,time_stamp TEXT);");
            db.execSQL("CREATE TABLE installed_packages(package TEXT,path TEXT,version TEXT,is_system TEXT);");
            db.execSQL("CREATE TABLE had_installed_packages(package TEXT);");
            db.execSQL("CREATE TABLE user_downloads (item_id TEXT,source TEXT,package_name TEXT,install_type TEXT,auto_open INTEGER,queue_step TEXT,download_start_time TEXT,download_link TEXT,referrer_id TEXT,destination_uri TEXT,session_id TEXT,download_id TEXT);");
            db.execSQL("CREATE TABLE system_downloads (item_id TEXT,source TEXT,package_name TEXT,install_type TEXT,auto_open INTEGER,queue_step TEXT,download_start_time TEXT,download_link TEXT,referrer_id TEXT,destination_uri TEXT,session_id TEXT,download_id TEXT);");
            db.execSQL("CREATE TABLE updates_notified (item_id TEXT,version TEXT,expiry_time INTEGER);");
            db.execSQL("CREATE TABLE preview_media (item_id TEXT,source TEXT,image_url TEXT);");
            db.execSQL("CREATE TABLE signals (name TEXT,value INTEGER);");
            db.execSQL("CREATE TABLE configuration (name TEXT,value TEXT,expiry_time INTEGER);");
            db.execSQL("CREATE TABLE pending_actions (action TEXT,notification_id TEXT,extra_data BLOB);");
            db.execSQL("CREATE TABLE dynamic_collection (id TEXT,name TEXT,provider TEXT,source TEXT,expiry_time INTEGER);");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Picks upgrades that start at versions 8 to 15 and end at 16 or later. For example, 12→20
        // copies download_session and procurement_updates rows before the drop, while 16→20 or
        // 5→20 only rebuild.
        if (oldVersion >= 8 && oldVersion < 16 && newVersion >= 16) {
            try {
                // Move the old download sessions into the analytics database before the tables are dropped
                Cursor cursor = db.query("download_session", null, null, null, null,
                        null, null);
                if (cursor != null) {
                    Context appContext = context;
                    // The analytics helper singleton is created on first need with this helper's
                    // context, and its context is reassigned even when the helper already existed.
                    if (AnalyticsDbHelper.instance == null) {
                        AnalyticsDbHelper.instance = new AnalyticsDbHelper(appContext);
                    }
                    AnalyticsDbHelper.instance.appContext = appContext;
                    AnalyticsDbHelper helper = AnalyticsDbHelper.instance;
                    while (cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("item_id", cursor.getString(cursor.getColumnIndex("item_id")));
                        values.put("app_source", cursor.getString(cursor.getColumnIndex("app_source")));
                        values.put("session_id", cursor.getString(cursor.getColumnIndex("session_id")));
                        values.put("source", cursor.getString(cursor.getColumnIndex("source")));
                        values.put("source_type", cursor.getString(cursor.getColumnIndex("source_type")));
                        values.put("sub_source_type", cursor.getString(cursor.getColumnIndex("sub_source_type")));
                        values.put("query", cursor.getString(cursor.getColumnIndex("query")));
                        values.put("silent", cursor.getString(cursor.getColumnIndex("silent")));
                        values.put("install_type", cursor.getString(cursor.getColumnIndex("install_type")));
                        values.put("download_start_time",
                                cursor.getString(cursor.getColumnIndex("download_start_time")));
                        // Migrated rows get a fixed package_name value instead of a value read
                        // from the old row.
                        values.put("package_name", "migrated");
                        // Writes through the analytics helper's own database field. If that field
                        // isn't usable, the exception lands in the catch below and the rest of the
                        // copy is skipped.
                        helper.database.insert("download_session", null, values);
                    }
                    cursor.close();
                }
                // This step sits in the same try block, so a failure while copying
                // download_session, such as the table not existing, also skips the
                // procurement_updates copy.
                Cursor updatesCursor = db.query("procurement_updates", null,
                        null, null, null,
                        null, null);
                if (updatesCursor != null) {
                    Context appContext = context;
                    if (AnalyticsDbHelper.instance == null) {
                        AnalyticsDbHelper.instance = new AnalyticsDbHelper(appContext);
                    }
                    AnalyticsDbHelper.instance.appContext = appContext;
                    AnalyticsDbHelper
                            .instance
                            .copyToProcurementUpdates(updatesCursor);
                    updatesCursor.close();
                }
            } catch (Exception e) {
                // A failure is printed and sent to the crash logger, and the upgrade still goes on
                // to drop the tables, so any rows not yet copied are gone.
                e.printStackTrace();
                try {
                    // A failure while reporting is swallowed so that it can't stop the rebuild.
                    Crashlytics.logException(e);
                } catch (Exception e2) {
                }
            }
        }
        // Runs for every upgrade whatever the version numbers, so all cached data is discarded.
        dropAndRecreateTables(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade also discards all data and recreates the current schema.
        dropAndRecreateTables(db);
    }

    /**
     * Reports failure as false instead of throwing, for example when database is still null.
     */
    public final boolean clearCategories() {
        try {
            database.delete("categories", null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void close() {
        // Closes only the handle held in the field; a null or already-closed handle makes this a
        // no-op.
        if (this.database == null) {
            return;
        }
        if (!this.database.isOpen()) {
            return;
        }
        this.database.close();
    }

    public final void cachePackagesForDay(String type, String firstParameter, String secondParameter, ArrayList<AppKey> packages) {
        // 86400000 ms is 24 hours, so rows written now stop being returned one day later.
        this.cachePackages(type, firstParameter, secondParameter, packages, 86400000L);
    }

    public final void cachePackagesBriefly(String type, String parameter, ArrayList<AppKey> packages) {
        this.cachePackages(type, null, parameter, packages, 5000L);
    }

    public final void saveHadInstalledPackages(ArrayList<String> packages) {
        // An empty list returns early and leaves the previous set in place instead of clearing it.
        if (packages.size() <= 0) {
            return;
        }
        // Replaces the whole set: every old row is deleted before the new names are inserted.
        database.delete("had_installed_packages", null, null);
        for (String packageName : packages) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("package", packageName);
            database.insert("had_installed_packages", null, contentValues);
        }
    }

    /**
     * Upserts one cached_packages row per AppKey, keyed by type, joined parameters and package,
     * with time_stamp set to now plus lifetime. An empty list writes nothing.
     */
    public final void cachePackages(String type, String firstParameter, String secondParameter,
                                    ArrayList<AppKey> packages,
                                    long lifetime) {
        if (packages.size() <= 0) {
            return;
        }
        for (AppKey appKey : packages) {
            ContentValues contentValues = new ContentValues();
            // Java concatenation turns a null into the text "null", so (null, "top") is stored as
            // "null,top". Readers join their parameters the same way, so the keys match.
            String parameters = firstParameter + "," + secondParameter;
            contentValues.put("type", type);
            contentValues.put("parameters", parameters);
            contentValues.put("package", appKey.packageName);
            contentValues.put("source", appKey.source);
            contentValues
                    .put(
                            "time_stamp",
                            String.valueOf((System.currentTimeMillis() + lifetime)));
            String selection = "type = ? AND parameters = ? AND package = ?";
            String[] selectionArgs = {String.valueOf(type), parameters, String.valueOf(appKey.packageName)};
            // If a matching row exists, this refreshes its source and expiry and skips the insert.
            // A package repeated in the list therefore refreshes the same row instead of adding a
            // duplicate.
            if (database.update("cached_packages", contentValues, selection, selectionArgs) != 0)
                continue;
            database.insert("cached_packages", null, contentValues);
        }
    }

    public final ArrayList<AppKey> queryUncachedPackages(String type, String firstParameter, String secondParameter, String offset, String limit, String filterType, String filterOffset, String filterLimit) {
        // The subquery selects packages from cached lists of filterType stored with parameters
        // "null,null" that aren't installed, up to filterLimit of them starting at filterOffset.
        // Rows of the main list whose package appears there are left out.
        String condition = "package NOT IN (SELECT package FROM cached_packages filter WHERE "
                + "filter.type=?" + " AND " + "filter.parameters='" + ((String) null) + ","
                + ((String) null) + "'" + " AND " + "filter.package NOT IN (SELECT package FROM installed_packages)"
                + " LIMIT ? OFFSET ?)";
        // The order matches the placeholders in condition: filter type, LIMIT, OFFSET. These
        // arguments are bound between the main list's type and parameters and its own limit and
        // offset.
        String[] conditionArgs = {String.valueOf(filterType), String.valueOf(filterLimit), String.valueOf(filterOffset)};
        // This exclusion subquery matches nothing, so installed packages are removed only inside
        // the filter subquery, not from the main list directly.
        return this.queryCachedPackages(type, firstParameter, secondParameter, offset, limit, condition, "SELECT package FROM installed_packages WHERE 1=0", conditionArgs);
    }

    public final ArrayList<AppKey> queryCachedPackagesByFilterLevel(String type, String firstParameter, String secondParameter, String offset, String limit, String condition, int filterLevel) {
        // Level 1 excludes installed packages. Level 2 also excludes packages that were installed
        // before. Any other value excludes nothing.
        switch (filterLevel) {
            default: {
                // WHERE 1=0 yields an empty set, so NOT IN removes no package.
                return this.queryCachedPackages(type, firstParameter, secondParameter, offset, limit, condition, "SELECT package FROM installed_packages WHERE 1=0");
            }
            case 2: {
                // The UNION also merges packages that appear in both tables.
                return this.queryCachedPackages(type, firstParameter, secondParameter, offset, limit, condition, "SELECT package FROM installed_packages UNION SELECT package FROM had_installed_packages");
            }
            case 1: {
                return this.queryCachedPackages(type, firstParameter, secondParameter, offset, limit, condition, "SELECT package FROM installed_packages");
            }
        }
    }

    private ArrayList<AppKey> queryCachedPackages(String type, String firstParameter, String secondParameter, String offset, String limit, String condition) {
        // Overload whose exclusion subquery matches nothing.
        return this.queryCachedPackages(type, firstParameter, secondParameter, offset, limit, condition, "SELECT package FROM installed_packages WHERE 1=0");
    }

    /**
     * Returns the unexpired items for the given identities as one UNION of single-identity
     * SELECTs. Each SELECT tags its rows with the identity's position as order_index, so by
     * default rows come back in the order of the array.
     */
    public final ArrayList<ApplicationDetails> getApplicationDetails(ApplicationIdentity[] identities, String query) {
        ArrayList<ApplicationDetails> arrayList = new ArrayList<>();
        ArrayList<String> selectionArgs = new ArrayList<>();
        String unionQuery = "";
        String itemsQuery;
        int n = 0;
        if (identities.length > 0) {
            // Loops over every identity except the last, appending UNION after each. Three
            // identities give order_index 0 and 1 here and 2 in the final SELECT below, with six
            // bound arguments in total.
            while (n < identities.length - 1) {
                unionQuery = unionQuery
                        + "SELECT *, "
                        + n + " AS "
                        + "order_index"
                        + " FROM items WHERE "
                        + "item_id"
                        + " = ? AND "
                        + "source"
                        + " LIKE ? AND "
                        + "expiry_time"
                        + " > "
                        + System.currentTimeMillis()
                        + " UNION ";
                selectionArgs.add(String.valueOf(identities[n].getItemId()));
                // The source is wrapped in % and matched with LIKE, so any stored source that
                // contains it matches.
                selectionArgs.add("%" + identities[n].getSource() + "%");
                ++n;
            }
            itemsQuery = unionQuery
                    + "SELECT *, " + n
                    + " AS " + "order_index" + " FROM items WHERE "
                    + "item_id"
                    + " = ? AND "
                    + "source" + " LIKE ? AND "
                    + "expiry_time" + " > " + System.currentTimeMillis();
            selectionArgs.add(String.valueOf(identities[identities.length - 1].getItemId()));
            selectionArgs.add("%" + identities[identities.length - 1].getSource() + "%");
        } else {
            // An empty array builds a query that matches nothing, which yields an empty list
            // through the normal path.
            itemsQuery = "SELECT *, 0 AS order_index FROM items WHERE 1=0";
        }
        if (query == null) {
            // A null ordering falls back to order_index; any other value is appended to the SQL as
            // it is.
            query = "order_index";
        }
        String sql = "SELECT * FROM (" + itemsQuery + ") ORDER BY " + query;
        Cursor cursor = database.rawQuery(sql, selectionArgs.toArray(new String[0]));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Besides the items columns, each cursor row also carries the order_index column.
                arrayList.add(new ApplicationDetails(cursor));
            }
            cursor.close();
        }
        return arrayList;
    }

    private ArrayList<AppKey> queryCachedPackages(String type, String firstParameter, String secondParameter, String offset, String limit, String condition, String excludedPackagesQuery) {
        // Overload for a condition that has no placeholders of its own.
        return this.queryCachedPackages(type, firstParameter, secondParameter, offset, limit, condition, excludedPackagesQuery, new String[0]);
    }

    /**
     * Reads one page of distinct package and source pairs from the unexpired rows of one cached
     * list. It skips packages returned by excludedPackagesQuery and rows that fail condition,
     * which is inserted as raw SQL and bound to conditionArgs.
     */
    private ArrayList<AppKey> queryCachedPackages(String type, String firstParameter, String secondParameter, String offset, String limit, String condition, String excludedPackagesQuery, String[] conditionArgs) {
        final ArrayList<AppKey> arrayList = new ArrayList<>();
        String sql = "SELECT DISTINCT package, source FROM cached_packages WHERE "
                + "type"
                + " = ?" + " AND " + "parameters"
                + " = ?" + " AND " + "time_stamp"
                + " > "
                + System.currentTimeMillis()
                + " AND package NOT IN ("
                + excludedPackagesQuery + ") AND "
                + condition + " LIMIT ? OFFSET ?";
        // The arguments are laid out as type, joined parameters, conditionArgs, limit, offset, in
        // the placeholder order of sql. With three condition arguments the array has seven
        // entries, with limit at index 5 and offset at index 6.
        String[] args = new String[conditionArgs.length + 4];
        args[0] = String.valueOf(type);
        // Joined exactly as cachePackages stores it, so null parameters match the stored text
        // "null".
        args[1] = firstParameter + "," + secondParameter;
        System.arraycopy(conditionArgs, 0, args, 2, conditionArgs.length);
        args[args.length - 2] = String.valueOf(limit);
        args[args.length - 1] = String.valueOf(offset);
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            arrayList.add(new AppKey(cursor));
        }
        cursor.close();
        return arrayList;
    }

    public final long countCachedPackages(String type, String firstParameter, String secondParameter) {
        long count = 0L;
        // Uses the same type, parameters and expiry filter as queryCachedPackages, without the
        // exclusion or the paging.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM cached_packages WHERE "
                + "type" + " = ?"
                + " AND " + "parameters" + " = ?"
                + " AND " + "time_stamp" + " > "
                + System.currentTimeMillis(),
                new String[]{String.valueOf(type), firstParameter + "," + secondParameter});
        if (cursor != null) {
            // COUNT(*) returns a single row, so count ends up as that row's value, which is 0 for
            // an empty or fully expired list.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public final void saveAllApplicationDetails(List<ApplicationDetails> list) {
        // Each item is saved on its own, taking the lock once per item rather than once for the
        // whole list.
        for (ApplicationDetails applicationDetails : list) {
            this.saveApplicationDetails(applicationDetails);
        }
    }

    public final Cursor queryItemsByPackages(List<AppKey> arrayList) {
        // Uses the default ordering by the list's own order.
        return this.queryOrderedItemsByPackages(arrayList, null);
    }

    /**
     * Unlike getApplicationDetails, this matches package_name and the exact source and returns the
     * open Cursor, which the caller must close. An empty list gives a cursor with no rows.
     */
    public final Cursor queryOrderedItemsByPackages(List<AppKey> list, String orderBy) {
        ArrayList<String> selectionArgs = new ArrayList<>();
        String unionQuery = "";
        String itemsQuery;
        if (list.size() > 0) {
            int n = 0;
            // A list of two builds "SELECT … 0 AS order_index … UNION SELECT … 1 AS order_index
            // …", binding the package name and then the source for each entry.
            while (n < list.size() - 1) {
                unionQuery = unionQuery
                        + "SELECT *, "
                        + n + " AS "
                        + "order_index"
                        + " FROM items WHERE "
                        + "package_name"
                        + " = ?" + " AND "
                        + "source" + " = ?" + " AND "
                        + "expiry_time"
                        + " > "
                        + System.currentTimeMillis()
                        + " UNION ";
                selectionArgs.add(String.valueOf(list.get(n).packageName));
                selectionArgs.add(String.valueOf(list.get(n).source));
                ++n;
            }
            itemsQuery = unionQuery
                    + "SELECT *, "
                    + n + " AS "
                    + "order_index"
                    + " FROM items WHERE "
                    + "package_name"
                    + " = ?" + " AND "
                    + "source"
                    + " = ?" + " AND "
                    + "expiry_time" + " > "
                    + System.currentTimeMillis();
            selectionArgs.add(String.valueOf(list.get(list.size() - 1).packageName));
            selectionArgs.add(String.valueOf(list.get(list.size() - 1).source));
        } else {
            itemsQuery = "SELECT *, 0 AS order_index FROM items WHERE 1=0";
        }
        String order = "order_index";
        if (orderBy != null) {
            order = orderBy;
        }
        // orderBy, when given, replaces order_index and is appended to the SQL as it is.
        String sql = "SELECT * FROM (" + itemsQuery + ") ORDER BY " + order;
        return database.rawQuery(sql, selectionArgs.toArray(new String[0]));
    }

    /**
     * Upserts the item, keyed by item_id and exact source, with a fresh 24-hour expiry, then
     * replaces its screenshots. Both steps run under lock.
     */
    public final void saveApplicationDetails(ApplicationDetails applicationDetails) {
        synchronized (lock) {
            ContentValues contentValues = applicationDetails.getContentValues();
            contentValues.put("expiry_time", Long.valueOf(System.currentTimeMillis() + 86400000L));
            String selection = "item_id = ? AND " + "source" + " = ?";
            String[] selectionArgs = {String.valueOf(applicationDetails.getItemId()),
                    String.valueOf(applicationDetails.getSource())};
            if (database.update("items", contentValues, selection, selectionArgs) == 0) {
                database.insert("items", null, contentValues);
            }
            // Screenshots are rewritten on every save, including saves that only updated an
            // existing item row.
            this.savePreviewMedia(new ApplicationIdentity(applicationDetails), applicationDetails.getScreenshots());
        }
    }

    /**
     * Deletes every preview_media row for the identity and then inserts one row per screenshot,
     * whose columns come only from that screenshot's own ContentValues. An empty list just clears
     * the item's media.
     */
    public final void savePreviewMedia(ApplicationIdentity applicationIdentity, ArrayList<ApplicationScreenshot> arrayList) {
        String selection = "item_id = ? AND " + "source" + " = ?";
        String[] selectionArgs = {String.valueOf(applicationIdentity.getItemId()),
                String.valueOf(applicationIdentity.getSource())};
        database.delete("preview_media", selection, selectionArgs);
        Iterator<ApplicationScreenshot> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            ContentValues contentValues = iterator.next().getContentValues();
            database.insert("preview_media", null, contentValues);
        }
    }

    public final Cursor getCategories() {
        String selection = "expiry_time" + " > " + System.currentTimeMillis();
        // Returns an open cursor over unexpired categories ordered by category_id; the caller
        // closes it.
        return database.query("categories", null, selection, null, null, null, "category_id");
    }

    /**
     * Replaces all categories, each expiring 24 hours after this call; an empty list clears the
     * table.
     */
    public final void saveCategories(ArrayList<Category> list) {
        database.delete("categories", null, null);
        for (Category category : list) {
            ContentValues contentValues = category.getContentValues();
            contentValues.put("expiry_time", Long.valueOf(System.currentTimeMillis() + 86400000L));
            database.insert("categories", null, contentValues);
        }
    }

    /**
     * Returns the version_code of the first matching row, or null when there is none. Expiry isn't
     * checked, so items marked stale still answer.
     */
    public final String getVersionCode(ApplicationIdentity applicationIdentity) {
        String versionCode = null;
        Cursor cursor = database.rawQuery("SELECT version_code FROM items WHERE "
                + "item_id" + " = ? AND "
                + "source" + " LIKE ?",
                new String[]{String.valueOf(applicationIdentity.getItemId()),
                        "%" + applicationIdentity.getSource() + "%"});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                versionCode = cursor.getString(cursor.getColumnIndex("version_code"));
            }
            cursor.close();
        }
        return versionCode;
    }

    /**
     * Returns the package_name of the first matching row, or null when there is none. Like
     * getVersionCode, it ignores expiry and matches source with LIKE.
     */
    public final String getPackageName(ApplicationIdentity applicationIdentity) {
        String packageName = null;
        Cursor cursor = database.rawQuery("SELECT package_name FROM items WHERE "
                + "item_id" + " = ? AND "
                + "source" + " LIKE ?",
                new String[]{String.valueOf(applicationIdentity.getItemId()),
                        "%" + applicationIdentity.getSource() + "%"});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            }
            cursor.close();
        }
        return packageName;
    }

    /**
     * The loop keeps the referrer_id of the last matching download row. No row or a null value
     * gives "" instead of null.
     */
    public final String getReferrerId(ApplicationIdentity applicationIdentity) {
        String referrerId = null;
        String selection = "item_id" + " = ? AND "
                + "source" + " = ?";
        String[] selectionArgs = {String.valueOf(applicationIdentity.getItemId()),
                String.valueOf(applicationIdentity.getSource())};
        Cursor cursor = database.query("user_downloads", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                referrerId = cursor.getString(cursor.getColumnIndex("referrer_id"));
            }
            cursor.close();
        }
        if (referrerId == null) {
            referrerId = "";
        }
        return referrerId;
    }

    /**
     * Returns an open cursor of the unexpired items for one identity, with source matched by LIKE;
     * the caller closes it.
     */
    public final Cursor queryItem(ApplicationIdentity applicationIdentity) {
        String selection = "item_id = ? AND " + "source" + " LIKE ? AND " + "expiry_time"
                + " > " + System.currentTimeMillis();
        String[] selectionArgs = {String.valueOf(applicationIdentity.getItemId()),
                "%" + applicationIdentity.getSource() + "%"};
        return database.query("items", null, selection, selectionArgs, null, null, null);
    }

    /**
     * For each item, looks for an unexpired record of the same item and version. If none exists,
     * it inserts one and then sets expiry_time on every row of the table to the new mute deadline,
     * so all recorded versions share that deadline.
     */
    public final void saveUpdatesNotified(ArrayList<ApplicationDetails> list) {
        for (ApplicationDetails applicationDetails : list) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("item_id", applicationDetails.getItemId());
            contentValues.put("version", applicationDetails.getVersionCode());
            contentValues.put("expiry_time", Long.valueOf(System.currentTimeMillis() + ConfigManager.getApplicationUpdatesMuteInterval(context)));
            String selection = "item_id = ? AND " + "version" + " = ? AND " + "expiry_time"
                    + " > " + System.currentTimeMillis();
            String[] selectionArgs = {String.valueOf(applicationDetails.getItemId()),
                    String.valueOf(applicationDetails.getVersionCode())};
            Cursor cursor = database.query("updates_notified", null, selection, selectionArgs, null, null, null);
            // A null cursor skips the item without recording it.
            if (cursor == null) continue;
            if (cursor.getCount() == 0) {
                database.insert("updates_notified", null, contentValues);
                ContentValues expiryValues = new ContentValues();
                expiryValues.put("expiry_time", Long.valueOf(System.currentTimeMillis() + ConfigManager.getApplicationUpdatesMuteInterval(context)));
                database.update("updates_notified", expiryValues, null, null);
            }
            cursor.close();
        }
    }

    /**
     * Builds "itemId-version," text from the list and from unexpired updates_notified rows and
     * compares the two. Items A at version 3 and B at version 7 give "A-3,B-7,". The comparison
     * depends on order, so the same set in another order counts as changed.
     */
    public final boolean hasUpdatesChanged(ArrayList<ApplicationDetails> arrayList) {
        String pendingUpdates = "";
        for (ApplicationDetails applicationDetails : arrayList) {
            pendingUpdates = pendingUpdates + applicationDetails.getItemId() + "-" + applicationDetails.getVersionCode() + ",";
        }
        String selection = "expiry_time" + " > " + System.currentTimeMillis();
        Cursor cursor = database.query("updates_notified", null, selection, null, null, null, null);
        String notifiedUpdates = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                notifiedUpdates = notifiedUpdates + cursor.getString(cursor.getColumnIndex("item_id")) + "-" + cursor.getString(cursor.getColumnIndex("version")) + ",";
            }
            cursor.close();
        }
        return !pendingUpdates.equals(notifiedUpdates);
    }

    public final String getConfiguration(String name) {
        String value = null;
        String selection = "name = ? AND "
                + "expiry_time" + " > " + System.currentTimeMillis();
        Cursor cursor = database.query("configuration", null, selection, new String[]{String.valueOf(name)}, null, null, null);
        if (cursor != null) {
            // moveToLast takes the last row returned for the name. The result is null when the
            // name is absent or expired.
            if (cursor.moveToLast()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Upserts by name with expiry set to now plus getConfigurationExpiry(), which is the stored
     * configurationExpiry value or 24 hours by default.
     */
    public final void setConfiguration(String name, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("value", value);
        contentValues.put("expiry_time", Long.valueOf(System.currentTimeMillis() + this.getConfigurationExpiry()));
        String selection = "name = ?";
        if (database.update("configuration", contentValues, selection, new String[]{String.valueOf(name)}) == 0) {
            database.insert("configuration", null, contentValues);
        }
    }

    private int getConfigurationExpiry() {
        int expiry = -1;
        // Reads the entry with no expiry filter, because setConfigurationExpiry stores it with
        // expiry_time 0, which would never pass such a filter.
        Cursor cursor = database.query("configuration", null, "name = 'configurationExpiry'", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToLast()) {
                // A non-integer stored value makes parseInt throw NumberFormatException.
                expiry = Integer.parseInt(cursor.getString(cursor.getColumnIndex("value")));
            }
            cursor.close();
        }
        // A stored -1 is treated the same as no entry and falls back to 86400000 ms, which is 24
        // hours.
        if (expiry != -1) {
            return expiry;
        }
        return 86400000;
    }

    public final void setConfigurationExpiry(int expiry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", "configurationExpiry");
        contentValues.put("value", expiry);
        // Expiry 0 keeps getConfiguration from ever returning this entry; only
        // getConfigurationExpiry reads it.
        contentValues.put("expiry_time", 0);
        if (database.update("configuration", contentValues, "name = 'configurationExpiry'", null) == 0) {
            database.insert("configuration", null, contentValues);
        }
    }

    /**
     * Marks the cached catalogue stale (item details, categories and the cached lists expire), so
     * the next reads fetch it again, e.g. in a new language; true when done.
     */
    public final boolean markCatalogueStale() {
        ContentValues expired = new ContentValues();
        // Expiry 0 hides these rows from every read that filters on expiry, while getVersionCode
        // and getPackageName, which don't filter, still find them.
        expired.put("expiry_time", 0);
        database.update("items", expired, null, null);
        database.update("categories", expired, null, null);
        // Cached lists are deleted outright rather than marked expired. The method returns true
        // regardless of how many rows changed.
        database.delete("cached_packages", null, null);
        return true;
    }

    /** The stored package and version code of an item, as JSON text; "" when it isn't stored. */
    public final String getItemInfo(ApplicationIdentity applicationIdentity) {
        String packageName = this.getPackageName(applicationIdentity);
        if (packageName == null) {
            return "";
        }
        // JSONObject.quote escapes both values. A missing version code becomes the text "null"
        // through String.valueOf.
        return "{\"package\":" + org.json.JSONObject.quote(packageName) + ",\"version_code\":"
                + org.json.JSONObject.quote(String.valueOf(this.getVersionCode(applicationIdentity))) + "}";
    }

    public final void setUserRating(String packageName, float rating) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_rating", Float.valueOf(rating));
        String selection = "package_name" + " = ?";
        // Updates every item row with that package name, whatever its source, and inserts nothing
        // when no row matches.
        database.update("items", contentValues, selection, new String[]{String.valueOf(packageName)});
    }

    public final CollectionRecord getDynamicCollection(String collectionId) {
        CollectionRecord record = null;
        String query = "id = ? AND " + "expiry_time" + " > " + System.currentTimeMillis();
        Cursor cursor = database.query("dynamic_collection", null, query, new String[]{String.valueOf(collectionId)}, null, null, null, null);
        if (cursor != null) {
            // If several unexpired rows share the id, the last one read is returned; the result is
            // null when none match.
            while (cursor.moveToNext()) {
                record = new CollectionRecord(cursor);
            }
            cursor.close();
        }
        return record;
    }

    public final ArrayList<CollectionRecord> getDynamicCollections() {
        ArrayList<CollectionRecord> collections = new ArrayList<>();
        String query = "expiry_time" + " > " + System.currentTimeMillis();
        Cursor cursor = database.query("dynamic_collection", null, query, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                collections.add(new CollectionRecord(cursor));
            }
            cursor.close();
        }
        return collections;
    }

    public final void saveDynamicCollections(ArrayList<CollectionRecord> records) {
        // Replaces all collections; an empty list clears the table.
        database.delete("dynamic_collection", null, null);
        for (CollectionRecord record : records) {
            insertDynamicCollection(record);
        }
    }

    private void insertDynamicCollection(CollectionRecord record) {
        ContentValues values = record.getContentValues();
        // The expiry comes from the client cache interval, read through context when each row is
        // inserted.
        values.put("expiry_time", Long.valueOf(System.currentTimeMillis() + ConfigManager.getClientCacheExpiryInterval(context)));
        database.insert("dynamic_collection", null, values);
    }

    /**
     * Drops every table this helper knows, including download_session and procurement_updates,
     * which onCreate doesn't recreate, and then calls onCreate.
     */
    private void dropAndRecreateTables(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS items");
            db.execSQL("DROP TABLE IF EXISTS registration");
            db.execSQL("DROP TABLE IF EXISTS categories");
            db.execSQL("DROP TABLE IF EXISTS user_downloads");
            db.execSQL("DROP TABLE IF EXISTS system_downloads");
            db.execSQL("DROP TABLE IF EXISTS preview_media");
            db.execSQL("DROP TABLE IF EXISTS updates_notified");
            db.execSQL("DROP TABLE IF EXISTS cached_packages");
            db.execSQL("DROP TABLE IF EXISTS installed_packages");
            db.execSQL("DROP TABLE IF EXISTS had_installed_packages");
            db.execSQL("DROP TABLE IF EXISTS download_session");
            db.execSQL("DROP TABLE IF EXISTS signals");
            db.execSQL("DROP TABLE IF EXISTS configuration");
            db.execSQL("DROP TABLE IF EXISTS pending_actions");
            db.execSQL("DROP TABLE IF EXISTS procurement_updates");
            db.execSQL("DROP TABLE IF EXISTS dynamic_collection");
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            // Errors are only printed, and onCreate still runs afterwards.
            ex.printStackTrace();
        }
        // Recreating the tables right after dropping them leaves the current schema with every
        // table empty.
        onCreate(db);
    }
}
