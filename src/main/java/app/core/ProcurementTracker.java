package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SessionEvent;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.network.Network;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ProcurementTracker class can be used to notify AppStore operation results to the central AppStore server.
 */
public final class ProcurementTracker {

    /**
     * Both fields are used only by createFile.
     */
    public String fileName;
    public StorageProvider storage;

    public ProcurementTracker() {
    }

    public ProcurementTracker(String fileName, StorageProvider storage) {
        this.fileName = fileName;
        this.storage = storage;
    }

    /**
     * Creates a file, if not already present.
     */
    public final boolean createFile() {
        // createNewFile returns false when the file already exists, so false means the file was
        // already present or an I/O error occurred.
        boolean success = false;
        try {
            success = new File(storage.getDirectory(), this.fileName).createNewFile();
        } catch (IOException e) {
            Logger.getLogger();
        }
        return success;
    }

    /**
     * Records a procurement event, reports it as a custom Answers event and queues it for the server.
     * @param context context
     * @param itemId item id
     * @param appSource app source
     * @param packageName package name
     * @param status status
     * @param sessionId session id
     * @param isUpdate if app is update
     * @param source sent as "source"
     * @param sourceType sent as "source_type"
     * @param subSourceType sent as "sub_source_type"
     * @param online sent as "online"
     * @param transactionId transaction id
     * @param transactionResp transaction resp
     * @return if operation is successful
     */
    public static boolean recordProcurement(Context context, String itemId, String appSource,
                                            String packageName, String status, String sessionId,
                                            boolean isUpdate, String source,
                                            String sourceType, String subSourceType,
                                            boolean online, String transactionId,
                                            String transactionResp) {
        try {
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            StoreDatabase storeDatabase = StoreDatabase.instance;
            ApplicationIdentity identity = new ApplicationIdentity(itemId, appSource);
            // The source is matched by LIKE with wildcards on both sides. A source contained in a
            // longer stored source also matches, and "%" or "_" inside it act as wildcards.
            Cursor itemCursor = storeDatabase.database.query("items", null,
                    "item_id = ? AND source LIKE ?",
                    new String[] {String.valueOf(identity.getItemId()), "%" + identity.getSource() + "%"},
                    null, null, null);
            ApplicationDetails appDetails = new ApplicationDetails();
            if (itemCursor != null) {
                if (itemCursor.moveToNext()) {
                    appDetails = new ApplicationDetails(itemCursor);
                } else {
                    // not in the store: fall back to the installed version
                    int version;
                    // -1 means the package is not installed. The version then keeps the default of
                    // the empty details, as does the price in every fallback case.
                    if ((version = InstalledPackages.getInstalledVersion(context, packageName)) != -1) {
                        appDetails.setVersionCode(String.valueOf(version));
                    }
                }
                itemCursor.close();
            }
            JSONObject params = new JSONObject();
            params.put("status", status);
            params.put("app_source", appSource);
            params.put("package_name", packageName);
            params.put("session_id", sessionId);
            params.put("update", isUpdate);
            params.put("version", appDetails.getVersionCode());
            params.put("source", source);
            params.put("source_type", sourceType);
            params.put("sub_source_type", subSourceType);
            params.put("online", online);

            JSONObject extras = new JSONObject();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            extras.put("referrer_id", StoreDatabase.instance.getReferrerId(new ApplicationIdentity(itemId, appSource)));
            params.put("extras", extras);

            // Only the three payment statuses attach a transaction block. Its "status" is true
            // only for payment_success, and currency and provider are fixed.
            if (status.equals("payment_success") || status.equals("payment_failed")
                    || status.equals("payment_cancelled")) {
                JSONObject transaction = new JSONObject();
                transaction.put("id", transactionId);
                transaction.put("status", status.equals("payment_success"));
                transaction.put("amount", appDetails.getPrice());
                transaction.put("currency", "INR");
                transaction.put("provider", "IPAY");
                transaction.put("response", transactionResp);
                params.put("transaction", transaction);
            }
            String versionCode = appDetails.getVersionCode();
            try {
                AnalyticsEvent event = new AnalyticsEvent(status);
                event.attributes.put("status", status);
                event.attributes.put("app_source", appSource);
                event.attributes.put("package_name", packageName);
                event.attributes.put("session_id", sessionId);
                event.attributes.put("update", String.valueOf(isUpdate));
                event.attributes.put("version", versionCode);
                event.attributes.put("source", source);
                event.attributes.put("source_type", sourceType);
                event.attributes.put("sub_source_type", subSourceType);
                event.attributes.put("online", String.valueOf(online));
                Answers answers = Answers.getInstance();
                // In Firebase mode the event is not logged; otherwise it joins the session event queue as a
                // CUSTOM event, and without a queue it is dropped.
                if (answers.firebaseEnabled) {
                    Answers.logFirebaseModeEnabledWarning();
                } else if (answers.analyticsManager != null) {
                    EventSessionManager sessionManager = answers.analyticsManager;
                    Logger.getLogger();
                    EventQueueHandler eventsHandler = sessionManager.eventsHandler;
                    SessionEvent.Builder builder = new SessionEvent.Builder(SessionEvent.Type.CUSTOM);
                    builder.customType = event.name;
                    builder.customAttributes = event.attributes.map;
                    eventsHandler.queueEvent(builder);
                }
            } catch (Exception e) {
                // analytics failures must not affect the procurement report
            }
            // The result reflects sending every pending update, not only the one queued here.
            return queueUpdate(context, itemId, packageName, status, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues the provided data to be sent to central AppStore server whenever possible.
     * @param context context
     * @param itemId app's item id
     * @param packageName app's package name
     * @param status status of reported event
     * @param params REST parameters to be sent
     */
    private synchronized static boolean queueUpdate(Context context, String itemId, String packageName, String status, JSONObject params) {
        SQLiteDatabase database = null;
        Cursor cursor;
        if (AnalyticsDbHelper.instance == null) {
            AnalyticsDbHelper.instance = new AnalyticsDbHelper(context);
        }
        AnalyticsDbHelper.instance.appContext = context;
        database = AnalyticsDbHelper.instance.getWritableDatabase();
        //first delete expired updates
        if (AnalyticsDbHelper.instance == null) {
            AnalyticsDbHelper.instance = new AnalyticsDbHelper(context);
        }
        AnalyticsDbHelper.instance.appContext = context;
        // Only rows already sent and past expiry are removed. Unsent rows stay however old they
        // are.
        AnalyticsDbHelper.instance.getWritableDatabase().delete("procurement_updates", "sent = 1 AND expiry_time < " + System.currentTimeMillis(), null);
        if (AnalyticsDbHelper.instance == null) {
            AnalyticsDbHelper.instance = new AnalyticsDbHelper(context);
        }
        AnalyticsDbHelper.instance.appContext = context;
        // A matching status for the same item or package that was already sent and has not expired
        // suppresses re-queueing. For example, an "app_installed" report sent 30 seconds ago is
        // not queued again, because that window is 60 seconds.
        cursor = AnalyticsDbHelper.instance.getWritableDatabase().query("procurement_updates", null, "(item_id = ? OR package_name = ?) AND status = ? AND sent = 1 AND expiry_time > " + System.currentTimeMillis(), new String[] {String.valueOf(itemId), String.valueOf(packageName), String.valueOf(status)}, null, null, null);
        if (cursor == null || (cursor != null && cursor.getCount() <= 0)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("item_id", itemId);
            contentValues.put("package_name", packageName);
            contentValues.put("status", status);
            contentValues.put("extra_data", params.toString());
            contentValues.put("sent", 0);
            // Other statuses get only a 1-second deduplication window.
            long expiryTime = System.currentTimeMillis() + 1000; // 1 second
            if (status.equals("app_installed") || status.equals("app_updated") || status.equals("app_uninstalled")) {
                expiryTime = System.currentTimeMillis() + 60000; // 1 minute
            }
            contentValues.put("expiry_time", expiryTime);
            // An existing row for the same item and status is overwritten, which resets sent to 0,
            // instead of being duplicated. The insert runs only when no row matched. Unlike the
            // check above, this matches on item_id alone.
            if (database.update( "procurement_updates", contentValues, "item_id = ? AND status = ?", new String[] {String.valueOf(itemId), String.valueOf(status)}) == 0) {
                database.insert("procurement_updates", null, contentValues);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        // Sending runs on every call, even when nothing new was queued, so it also retries earlier
        // failures.
        return sendPendingUpdates(context);
    }

    /**
     * Sends all pending updates to the central AppStore server.
     * @param context context
     * @return whether every pending update was accepted by the server
     */
    public static synchronized boolean sendPendingUpdates(Context context) {
        // An empty queue returns true. An exception on one row is logged and skipped, and the
        // result is then false.
        boolean finalSuccess = true;
        Cursor cursor;
        SQLiteDatabase database = null;
        if (AnalyticsDbHelper.instance == null) {
            AnalyticsDbHelper.instance = new AnalyticsDbHelper(context);
        }
        AnalyticsDbHelper.instance.appContext = context;
        cursor = AnalyticsDbHelper.instance.getWritableDatabase().query("procurement_updates", null, "sent = '0'", null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    final String itemId = cursor.getString(cursor.getColumnIndex("item_id"));
                    final String status = cursor.getString(cursor.getColumnIndex("status"));
                    Network.ApiResponse apiResponse = Network.postWithVersion(context, "https://api.store.example/device/apps/procure/" + itemId, new JSONObject(cursor.getString(cursor.getColumnIndex("extra_data"))), "2.1.0");
                    boolean normalSuccess = false;
                    // Only HTTP 200 marks a row as sent. Other rows stay at sent = 0 and are
                    // posted again on the next call.
                    if (apiResponse.responseCode == HttpURLConnection.HTTP_OK) {
                        normalSuccess = true;
                    }
                    if (normalSuccess) {
                        if (AnalyticsDbHelper.instance == null) {
                            AnalyticsDbHelper.instance = new AnalyticsDbHelper(context);
                        }
                        AnalyticsDbHelper.instance.appContext = context;
                        database = AnalyticsDbHelper.instance.getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("sent", 1);
                        // Every row with the same item_id and status is marked, not only the row
                        // just posted.
                        database.update("procurement_updates", contentValues, "item_id = ? AND status = ?", new String[] {String.valueOf(itemId), String.valueOf(status)});
                    }

                    finalSuccess = finalSuccess && normalSuccess;
                } catch (IOException | JSONException | Network.NoInternetException e) {
                    e.printStackTrace();
                    finalSuccess = false;
                }
            }
            cursor.close();
        }
        return finalSuccess;
    }

}
