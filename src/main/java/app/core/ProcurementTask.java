/*
 * Sends one application's procurement status change to the items content provider, then runs an
 * optional completion callback. run copies the identity, status, payment fields, online flag and
 * session details into a Bundle and calls "updateProcurementStatus". The callback runs on the same
 * worker thread after that call returns.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

final class ProcurementTask implements Runnable {
    private DownloadSessionStore.SessionRecord sessionRecord;
    private ApplicationIdentity identity;
    private String status;
    private Context context;
    private String paymentResponse;
    private String paymentTransactionId;
    private boolean online;
    private ProcurementHelper.ProcurementCallback callback;

    ProcurementTask(DownloadSessionStore.SessionRecord sessionRecord, ApplicationIdentity identity, String status, Context context, String paymentResponse, String paymentTransId, boolean online, ProcurementHelper.ProcurementCallback callback) {
        this.sessionRecord = sessionRecord;
        this.identity = identity;
        this.status = status;
        this.context = context;
        this.paymentResponse = paymentResponse;
        this.paymentTransactionId = paymentTransId;
        this.online = online;
        this.callback = callback;
    }

    public final void run() {
        if (sessionRecord != null) {
            sessionRecord.installType.equals("update");
        }
        Bundle extras = new Bundle();
        extras.putString("itemId", identity.getItemId());
        extras.putString("app_source", identity.getSource());
        // Without a session record, packageName, source, source_type and sub_source_type are sent
        // as empty strings and sessionId as null.
        extras.putString("packageName", sessionRecord != null ? sessionRecord.packageName : "");
        extras.putString("status", status);
        extras.putString("sessionId", sessionRecord != null ? sessionRecord.sessionId : null);
        // With a session, isUpdate is true only for install type "update". Without one it falls
        // back to InstalledPackageCache, which may first load its map from the provider.
        extras.putBoolean("isUpdate", sessionRecord != null ? sessionRecord.installType.equals("update") : InstalledPackageCache.getInstalledVersions(context).containsKey(null));
        extras.putString("paymentResponse", paymentResponse);
        extras.putString("paymentTransactionId", paymentTransactionId);
        extras.putString("source", sessionRecord != null ? sessionRecord.source : "");
        extras.putString("source_type", sessionRecord != null ? sessionRecord.sourceType : "");
        extras.putString("sub_source_type", sessionRecord != null ? sessionRecord.subSourceType : "");
        extras.putBoolean("online", online);

        Bundle returned = context.getContentResolver().call(ProviderUris.itemsUri, "updateProcurementStatus", null, extras);
        // The callback runs only after the provider call returns, so it signals completion, not
        // success.
        if(callback != null) {
            returned.getBoolean("status");
            callback.onComplete();
        }
    }
}
