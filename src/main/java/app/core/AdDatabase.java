/*
 * SQLite store for ads and their tags, reached through one process-wide helper bound to the
 * application context. The ads table is keyed in practice by the text ad_id, and the tags table by
 * ad_id plus tag name. The save methods update first and insert only when nothing matched, so each
 * key normally holds one row. Readers walk every matching row and keep the last one. Rows become
 * AdRecord or AdTag objects through cursor constructors that look columns up by these same names.
 * Any version change drops every user table and builds the schema again from scratch.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Handles database operations for ads and their tags.
 */
public final class AdDatabase extends SQLiteOpenHelper {

    /**
     * Raising this value runs onUpgrade, which erases all stored ads and tags instead of migrating
     * them.
     */
    private static final int DB_VERSION = 3;

    private static final String DB_NAME = "ads.db";

    /**
     * Names without a leading underscore are package-visible so other classes and the cursor
     * constructors can query by them; each underscored twin adds the SQL type used in CREATE
     * TABLE.
     */
    static final String T_TAGS = "tags";

    static final String T_ADS = "ads";

    static final String C_ID = "_id";

    /**
     * The autoincrement _id is the row id that AdRecord.id reads, and NotificationPresenter builds
     * its notification ID from it.
     */
    private static final String _C_ID = C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT";

    static final String C_AD_ID = "ad_id";

    private static final String _C_AD_ID = C_AD_ID + " TEXT";

    private static final String C_TAG = "tag";

    private static final String _C_TAG = C_TAG + " TEXT";

    private static final String C_CONTENT = "content";

    private static final String _C_CONTENT = C_CONTENT + " TEXT";

    private static final String C_TYPE = "type";

    private static final String _C_TYPE = C_TYPE + " TEXT";

    static final String C_TARGET = "target";

    private static final String _C_TARGET = C_TARGET + " TEXT";

    static final String C_META = "meta";

    private static final String _C_META = C_META + " TEXT";

    static final String C_AD_VIEW_TYPE = "view_type";

    private static final String _C_AD_VIEW_TYPE = C_AD_VIEW_TYPE + " TEXT";

    static final String C_PUBLISHER_ID = "publisher_id";

    private static final String _C_PUBLISHER_ID = C_PUBLISHER_ID + " TEXT";

    static final String C_LOCATION = "location";

    private static final String _C_LOCATION = C_LOCATION + " TEXT";

    static final String C_SLOT_ID = "slot_id";

    private static final String _C_SLOT_ID = C_SLOT_ID + " TEXT";

    static final String C_REQUIRES_INTERNET = "requires_internet";

    private static final String _C_REQUIRES_INTERNET = C_REQUIRES_INTERNET + " INTEGER";

    static final String C_DELAY_TIME = "delay_time";

    private static final String _C_DELAY_TIME = C_DELAY_TIME + " INTEGER";

    static final String C_EXPIRY_TIME = "expiry_time";

    private static final String _C_EXPIRY_TIME = C_EXPIRY_TIME + " INTEGER";

    static final String C_STATE = "state";

    /**
     * saveAd leaves this column out when a record's state is null, so a newly inserted ad takes
     * this default.
     */
    private static final String _C_STATE = C_STATE + " TEXT DEFAULT not_displayed";

    private static final String C_HAS_BEEN_DISPLAYED = "has_been_displayed";

    /**
     * Kept apart from state; only markDisplayed writes it, always setting it to 1.
     */
    private static final String _C_HAS_BEEN_DISPLAYED = C_HAS_BEEN_DISPLAYED + " INTEGER DEFAULT 0";

    static final String C_SOURCE = "source";

    private static final String _C_SOURCE = C_SOURCE + " TEXT";

    static final String C_CONFIRM_RETRY_COUNT = "confirm_retry_count";

    /**
     * saveAd writes this only when the count is nonzero, so saving a record whose count is 0
     * leaves an existing row's count as it was.
     */
    private static final String _C_CONFIRM_RETRY_COUNT = C_CONFIRM_RETRY_COUNT + " INTEGER DEFAULT 0";

    private static AdDatabase singleton = null;

    private AdDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Stores the application context rather than the caller's, so the helper does not hold on to
     * an activity or service.
     */
    public static AdDatabase getInstance(Context context) {
        if (singleton == null)
            singleton = new AdDatabase(context.getApplicationContext());
        return singleton;
    }

    /**
     * Both tables share the _id, ad_id, target and meta column names, so one set of constants
     * serves queries on either table.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {

        // creates the ads table
        final String CREATE_ADS_TABLE = ""
                + "CREATE TABLE " + T_ADS + " ("
                + _C_ID + ", "
                + _C_AD_ID + ", "
                + _C_AD_VIEW_TYPE + ", "
                + _C_LOCATION + ", "
                + _C_TARGET + ", "
                + _C_META + ", "
                + _C_PUBLISHER_ID + ", "
                + _C_SLOT_ID + ", "
                + _C_SOURCE + ", "
                + _C_REQUIRES_INTERNET + ", "
                + _C_DELAY_TIME + ", "
                + _C_EXPIRY_TIME + ", "
                + _C_STATE + ", "
                + _C_HAS_BEEN_DISPLAYED + ", "
                + _C_CONFIRM_RETRY_COUNT + ")";
        db.execSQL(CREATE_ADS_TABLE);

        // creates the tags table
        final String CREATE_TAGS_TABLE = ""
                + "CREATE TABLE " + T_TAGS + " ("
                + _C_ID + ", "
                + _C_AD_ID + ", "
                + _C_TAG + ", "
                + _C_TYPE + ", "
                + _C_CONTENT + ", "
                + _C_TARGET + ", "
                + _C_META + ")";
        db.execSQL(CREATE_TAGS_TABLE);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reopening at the same version changes nothing.
        if (oldVersion == newVersion) return;
        /*
        The table names will be retrieved from the sqlite_master table. Since this method will
        upgrade the database schema, internal sqlite tables will be excluded.
         */
        final Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IS 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        // Every user table is dropped, including ones that onCreate does not create.
        // android_metadata and sqlite_sequence are skipped because they belong to Android and
        // SQLite.
        if (c != null) {
            while (c.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + c.getString(c.getColumnIndex("name")));
            }
            c.close();
        }
        // Rebuilds both tables empty; all previously stored ads and tags are gone.
        this.onCreate(db);
    }

    /**
     * Returns null when no row has this ad_id. If duplicate rows exist, the last row the cursor
     * yields wins.
     */
    public final AdRecord getAd(String adId) {
        AdRecord ad = null;
        final String where = AdDatabase.C_AD_ID + " = ?";
        final Cursor cACS = this.getWritableDatabase().query(AdDatabase.T_ADS, null, where, new String[]{String.valueOf(adId)}, null, null, null);
        if (cACS == null) return null;
        while (cACS.moveToNext()) {
            ad = new AdRecord(cACS);
        }
        cACS.close();
        return ad;
    }

    /**
     * Returns null for an unknown ad. Rows inserted without a state read back as the column
     * default.
     */
    public final String getAdState(String adId) {
        String state = null;
        final String where = AdDatabase.C_AD_ID + " = ?";
        final Cursor cACS = this.getWritableDatabase().query(AdDatabase.T_ADS, null, where, new String[]{String.valueOf(adId)}, null, null, null);
        if (cACS == null) return null;
        while (cACS.moveToNext()) {
            state = cACS.getString(cACS.getColumnIndex(AdDatabase.C_STATE));
        }
        cACS.close();
        return state;
    }

    public final ArrayList<AdRecord> getAdsByState(String state) {
        final ArrayList<AdRecord> ads = new ArrayList<>();
        // The state is bound as a parameter, while the current time is written into the SQL as a
        // literal. For example, at time 1000 only rows with expiry_time above 1000 are returned,
        // so rows whose expiry_time was set to 0 never appear.
        final String where = AdDatabase.C_STATE + " = ? AND " + AdDatabase.C_EXPIRY_TIME + " > " + System.currentTimeMillis();
        Cursor cads = this.getWritableDatabase().query(AdDatabase.T_ADS, null, where, new String[]{String.valueOf(state)}, null, null, null);
        if (cads == null) return ads;
        while (cads.moveToNext()) {
            ads.add(new AdRecord(cads));
        }
        cads.close();
        return ads;
    }

    /**
     * Changes every row with this ad_id and inserts nothing when none exists.
     */
    public final void setAdState(String adId, String state) {
        final ContentValues cv = new ContentValues();
        cv.put(C_STATE, state);
        final String where = AdDatabase.C_AD_ID + " = ?";
        this.getWritableDatabase().update(T_ADS, cv, where, new String[]{String.valueOf(adId)});
    }

    /**
     * Upserts by ad_id. Delay and expiry are stored as the absolute times that AdRecord computed,
     * and the target is stored as JSON text for the cursor constructor to parse.
     */
    public final void saveAd(AdRecord ad) {
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put(C_AD_ID, ad.adId);
        cv.put(C_AD_VIEW_TYPE, ad.viewType);
        cv.put(C_LOCATION, ad.location);
        cv.put(C_TARGET, ad.target.toJson().toString());
        cv.put(C_META, ad.meta);
        cv.put(C_PUBLISHER_ID, ad.publisherId);
        cv.put(C_SLOT_ID, ad.slotId);
        cv.put(C_SOURCE, ad.source);
        cv.put(C_REQUIRES_INTERNET, ad.requiresInternet ? 1 : 0);
        cv.put(C_DELAY_TIME, ad.delayTime);
        cv.put(C_EXPIRY_TIME, ad.expiryTime);
        // AdRecord's JSON constructor never sets state, so an ad saved again after a poll keeps
        // its stored state, such as displayed or expired, instead of being reset.
        if (ad.state != null) cv.put(C_STATE, ad.state);
        if (ad.confirmRetryCount != 0) cv.put(C_CONFIRM_RETRY_COUNT, ad.confirmRetryCount);

        final String where = AdDatabase.C_AD_ID + " = ?";
        // update returns the number of rows changed; 0 means the ad is new, so it is inserted.
        if (db.update(T_ADS, cv, where, new String[]{String.valueOf(ad.adId)}) == 0)
            db.insert(T_ADS, null, cv);
    }

    /**
     * Upserts one tag by the pair of ad_id and tag name. meta and target are stored as JSON text.
     */
    public final void saveTag(AdTag tag) {

        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues cv = new ContentValues();

        cv.put(C_AD_ID, tag.adId);
        cv.put(C_CONTENT, tag.content);
        cv.put(C_TYPE, tag.type);
        cv.put(C_META, tag.meta.toString());
        cv.put(C_TAG, tag.tag);
        cv.put(C_TARGET, tag.target.toJson().toString());

        final String where = AdDatabase.C_AD_ID + " = ?" + " AND " + AdDatabase.C_TAG + " = ?";
        if (db.update(T_TAGS, cv, where, new String[]{String.valueOf(tag.adId), String.valueOf(tag.tag)}) == 0)
            db.insert(T_TAGS, null, cv);
    }

    /**
     * Returns null when the ad has no tag with this name.
     */
    public final AdTag getTag(String adId, String tag) {
        AdTag ad = null;
        final String where = AdDatabase.C_AD_ID + " = ? AND " + AdDatabase.C_TAG + " = ?";
        final Cursor cACS = this.getWritableDatabase().query(AdDatabase.T_TAGS, null, where, new String[]{String.valueOf(adId), String.valueOf(tag)}, null, null, null);
        if (cACS == null) return null;
        while (cACS.moveToNext()) {
            ad = new AdTag(cACS);
        }
        cACS.close();
        return ad;
    }

    /**
     * Sets the flag on every row with this ad_id; it is never cleared anywhere in this class.
     */
    public final void markDisplayed(String adId) {
        final String where = AdDatabase.C_AD_ID + " = ?";
        final ContentValues cv = new ContentValues();
        cv.put(C_HAS_BEEN_DISPLAYED, 1);
        this.getWritableDatabase().update(T_ADS, cv, where, new String[]{String.valueOf(adId)});
    }

    /**
     * Returns false both for an unknown ad and for an ad whose flag is still 0.
     */
    public final boolean hasBeenDisplayed(String adId) {
        boolean hasBeenDisplayed = false;
        final String where = AdDatabase.C_AD_ID + " = ?";
        final Cursor cACS = this.getWritableDatabase().query(AdDatabase.T_ADS, null, where, new String[]{String.valueOf(adId)}, null, null, null);
        if (cACS == null) return false;
        while (cACS.moveToNext()) {
            hasBeenDisplayed = cACS.getInt(cACS.getColumnIndex(AdDatabase.C_HAS_BEEN_DISPLAYED)) == 1;
        }
        cACS.close();
        return hasBeenDisplayed;
    }
}
