/*
 * An IntentService that handles two actions on its worker thread. One records a report state for
 * the notification ID given in the intent extras. The other uploads stored reports. A null intent
 * or any other action is ignored.
 */
package app.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class AnalyticsService extends IntentService {

    private static final String ACTION_REPORT_EVENT = "com.selberio.adsystem.ACTION_REPORT_EVENT";

    private static final String ACTION_ATTEMPT_UPLOADING_REPORTS = "com.selberio.adsystem.ACTION_ATTEMPT_UPLOADING_REPORTS";

    public AnalyticsService() {
        super("AnalyticsIntentService");
    }

    /**
     * Builds an explicit intent for this service with the upload action; onHandleIntent hands it
     * to AdReportSender.uploadReports.
     */
    public static Intent createUploadIntent(Context context) {
        final Intent uploadIntent = new Intent(context, AnalyticsService.class);
        uploadIntent.setAction(ACTION_ATTEMPT_UPLOADING_REPORTS);
        return uploadIntent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REPORT_EVENT.equals(action)) {
                // Both extras are passed as received, with no check that they are present.
                AdReportSender.recordReport(getApplicationContext(), intent.getStringExtra("notificationId"), intent.getStringExtra("state"));
            } else if (ACTION_ATTEMPT_UPLOADING_REPORTS.equals(action)) {
                AdReportSender.uploadReports(getApplicationContext());
            }
        }
    }
}
