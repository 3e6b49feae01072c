/*
 * Builds a JSON report for an ad action, stores it as a row in a local reports table, then posts
 * every unsent row and marks a row sent only on an HTTP 200 reply. Saving and uploading both lock
 * the class object, so each save and the upload it starts run as one unit and concurrent callers
 * wait their turn. An instance does something separate: it chains Glide transformations, feeding
 * each output into the next, and joins their ids into one cache key.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.selberio.adsystem.network.Network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdReportSender<T> implements Transformation<T> {
    private String cacheKey;
    /**
     * Set only by the varargs constructor; transform and getId need an instance built that way.
     */
    private Collection<? extends Transformation<T>> transformations;

    public AdReportSender() {
    }

    public synchronized static void recordReport(final Context context, String notificationID,
            String action) {
        saveReport(context, notificationID, action, null);
    }

    public static void saveReport(final Context context, String notificationID, String action,
            HashMap<String, String> extras) {
        synchronized (AdReportSender.class) {
            AdRecord ad = AdDatabase.getInstance(context).getAd(notificationID);

            JSONObject report = new JSONObject();
            try {
                report.put("notification_id", ad.adId);
                report.put("publisher_id", context.getPackageName());
                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null device id is replaced by a fixed placeholder string, so the imei field is
                // still set.
                String imei = telephonyManager.getDeviceId();
                if (imei == null) {
                    imei = "000000000000000";
                }
                report.put("imei", imei);
                report.put("ad_view_type", ad.viewType);
                report.put("source", ad.source);
                report.put("action", action);
                report.put("client_time_stamp", System.currentTimeMillis());
                report.put("model", Build.MODEL);
                // Extras are put after the standard fields, so an extra keyed action replaces the
                // action argument in the stored report.
                if (extras != null) {
                    Set<String> keySet = extras.keySet();
                    for (String key : keySet) {
                        report.put(key, extras.get(key));
                    }
                }
            } catch (JSONException e) {
                // On a JSON error the trace is printed and the report is still stored with
                // whatever fields were set before the failure.
                e.printStackTrace();
            }

            final SQLiteOpenHelper helper = AdDatabaseHelper.getInstance(context);
            ContentValues values = new ContentValues();
            values.put("report", report.toString());
            helper.getWritableDatabase().insert("reports", null, values);
            // Each save triggers an upload of all unsent rows, so older reports that failed before
            // are retried here too.
            uploadReports(context);
        }
    }

    public static void uploadReports(Context context) {
        synchronized (AdReportSender.class) {
            AdDatabaseHelper helper = AdDatabaseHelper.getInstance(context);
            for (ReportRecord record : helper.getUnsentReports()) {
                try {
                    Network.Response response = Network.post(context, "https://api.adstore.example/device/clientad/report",
                            record.report);
                    // Only an HTTP 200 reply marks the row sent; a null response or any other
                    // status leaves it for the next upload.
                    if (response != null && response.statusCode == HttpURLConnection.HTTP_OK) {
                        String whereClause = "_id = " + String.valueOf(record.id);
                        ContentValues values = new ContentValues();
                        values.put("sent", 1);
                        helper.getWritableDatabase()
                                .update("reports", values, whereClause, null);
                    }
                } catch (Network.NoInternetException | IOException | JSONException e) {
                    // Catching per row lets the loop go on with the remaining rows after one row
                    // fails.
                    e.printStackTrace();
                }
            }
        }
    }

    @SafeVarargs
    public AdReportSender(Transformation<T>... transformations) {
        // Rejects an empty argument list, so the chain has at least one step.
        if (transformations.length <= 0) {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one " + "Transformation");
        } else {
            this.transformations = Arrays.asList(transformations);
        }
    }

    @Override
    public final Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        // Trace with input R and transformations A then B: A gives R1 and R is kept because it is
        // the caller's input; B gives R2, and R1 is recycled since it is neither the input nor the
        // new result; R2 is returned.
        Resource previous = resource;
        Resource transformed;
        for (Iterator iterator = this.transformations.iterator(); iterator.hasNext(); previous = transformed) {
            Transformation transformation = (Transformation) iterator.next();
            transformed = transformation.transform(previous, outWidth, outHeight);
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
            }
        }

        return previous;
    }

    @Override
    public final String getId() {
        // Ids a and b give the key ab; it is built once and cached, so later calls skip the loop.
        if (this.cacheKey == null) {
            StringBuilder cacheKeyBuilder = new StringBuilder();
            Iterator iterator = this.transformations.iterator();

            while (iterator.hasNext()) {
                Transformation transformation = (Transformation) iterator.next();
                cacheKeyBuilder.append(transformation.getId());
            }

            this.cacheKey = cacheKeyBuilder.toString();
        }

        return this.cacheKey;
    }
}
