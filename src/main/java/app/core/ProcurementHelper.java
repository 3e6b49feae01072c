/*
 * Starts procurement status updates, each on a new background thread running a ProcurementTask
 * that calls the items provider. The three start methods differ only in the online flag, payment
 * data and completion callback they pass on. reportExternalInstall builds an identity and a
 * session record for an install from outside the store. attemptProcurements calls the provider's
 * "attemptProcurementStatus" method without waiting for it.
 */
package app.core;

import android.content.Context;

import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.splunk.mint.Mint;

public class ProcurementHelper {
    static final String TAG = ProcurementHelper.class.getSimpleName();

    public static void startProcurement(Context context, ApplicationIdentity identity, String status, DownloadSessionStore.SessionRecord sessionRecord) {

        // Online is true, with no payment fields and no callback.
        new Thread(new ProcurementTask(sessionRecord, identity, status, context, null, null, true, null)).start();
    }

    public static void startProcurementWithFlag(Context context, ApplicationIdentity identity, String status, boolean online, DownloadSessionStore.SessionRecord sessionRecord) {

        new Thread(new ProcurementTask(sessionRecord, identity, status, context, null, null, online, null)).start();
    }

    public static void startProcurementWithCallback(Context context, ApplicationIdentity identity, String status, DownloadSessionStore.SessionRecord sessionRecord, String paymentTransId,
                                                    String paymentResponse, ProcurementCallback callback) {
        new Thread(new ProcurementTask(sessionRecord, identity, status, context, paymentResponse, paymentTransId, true, callback)).start();
    }

    public static void reportExternalInstall(final Context context, final String packageName) {
        // Packages whose name starts with "com.google" are not reported.
        if(packageName.startsWith("com.google")) {
            return;
        }
        String source = "unknown";
        try {
            // The installer name is requested only when a version is found, so a package that is
            // not installed keeps "unknown". Any exception is logged and leaves the source as it
            // was.
            if (InstalledPackages.getInstalledVersion(context, packageName) != -1) {
                source = context.getPackageManager().getInstallerPackageName(packageName);
            }
        } catch (Exception ex) {
            Mint.logException(ex);
        }
        // The package name doubles as the item id, and the source is "external-" plus the
        // installer, for example "external-unknown". A null installer name gives "external-null".
        final ApplicationIdentity identity = new ApplicationIdentity(packageName, "external-"+source);
        final DownloadSessionStore.SessionRecord sessionRecord = new DownloadSessionStore.SessionRecord(DeviceIdGenerator.createUniqueId(context), "external-"+source, packageName, "external", "external", "external", "query_not_defined", "false", "firstTime", null);

        new Thread(new ProcurementTask(sessionRecord, identity, "app_installed", context, null, null, true, null)).start();
    }

    public static void attemptProcurements(final Context context) {
        final Runnable attemptProcurementsRunnable = new Runnable() {
            // The returned Bundle is ignored, and callers are not told when the call finishes.
            public final void run() {
                context.getContentResolver().call(ProviderUris.itemsUri, "attemptProcurementStatus", null, null);
            }
        };

        new Thread(attemptProcurementsRunnable).start();
    }

    public interface ProcurementCallback {
        void onComplete();
    }
}
