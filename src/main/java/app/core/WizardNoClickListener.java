package app.core;

import android.content.DialogInterface;

/**
 * Answer No to the connection prompt. It logs the answer for the session, then closes the dialog
 * and the wizard.
 */
final class WizardNoClickListener implements DialogInterface.OnClickListener {
    private EventWizardActivity activity;

    WizardNoClickListener(EventWizardActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        StoreEventTracker.getInstance(this.activity.getApplicationContext());
        StoreEventTracker.logConnectionPrompt("NO", this.activity.eventConfig.sessionId);
        dialogInterface.cancel();
        this.activity.finish();
    }
}
