/*
 * Carries a payment result from sendResult to a background IntentService, which reports the
 * outcome through ProcurementHelper and then re-dispatches it through PaymentProcessManager.
 * sendResult parcels the result under the same extra key that onHandleIntent reads back. The
 * handler first looks up the download session for the item. Cancelled (status 1) and failed
 * (status 2) are reported and then dispatched at once, while success (status 3) is dispatched only
 * when the procurement callback completes. Other statuses do nothing.
 */
package app.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.utils.PaymentProcessManager;

public class PaymentResultService extends IntentService {

    /**
     * The string passed to super names the IntentService worker thread.
     */
    public PaymentResultService() {
        super("ProcurementService");
    }

    public static void sendResult(Context context,
            PaymentProcessManager.PaymentProcessingResult paymentProcessingResult) {
        Intent intent = new Intent(context, PaymentResultService.class);
        intent.putExtra("ProcurementService.EXTRA_PAYMENT_PROCESSING_RESULT",
                paymentProcessingResult);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final PaymentProcessManager.PaymentProcessingResult result =
                    intent.getParcelableExtra("ProcurementService.EXTRA_PAYMENT_PROCESSING_RESULT");
            DownloadSessionStore.getInstance(getApplicationContext());
            ApplicationIdentity applicationIdentity =
                    new ApplicationIdentity(result.itemId, "indus");
            DownloadSessionStore.SessionRecord sessionRecord =
                    DownloadSessionStore.findSession(applicationIdentity);
            // Example: status 2 for item "x" starts procurement labelled "payment_failed" with no
            // callback, then dispatches immediately.
            switch (result.status) {
                case 1:
                    ProcurementHelper.startProcurementWithCallback(getApplicationContext(), new ApplicationIdentity(result.itemId, "indus"),
                            "payment_cancelled", sessionRecord, result.transactionId, result.completeResponse, null);
                    PaymentProcessManager.dispatchResult(result);
                    break;
                case 2:
                    ProcurementHelper.startProcurementWithCallback(getApplicationContext(), new ApplicationIdentity(result.itemId, "indus"),
                            "payment_failed", sessionRecord, result.transactionId, result.completeResponse, null);
                    PaymentProcessManager.dispatchResult(result);
                    break;
                case 3:
                    ProcurementHelper.startProcurementWithCallback(getApplicationContext(), new ApplicationIdentity(result.itemId, "indus"),
                            "payment_success", sessionRecord, result.transactionId, result.completeResponse, new ProcurementHelper.ProcurementCallback() {
                        @Override
                        public final void onComplete() {
                            PaymentProcessManager.dispatchResult(result);
                        }
                    });
                    break;
            }
        }
    }
}
