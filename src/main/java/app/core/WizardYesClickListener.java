package app.core;

import android.content.DialogInterface;
import android.content.Intent;

final class WizardYesClickListener implements DialogInterface.OnClickListener {
    private EventWizardActivity activity;

    WizardYesClickListener(EventWizardActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
        StoreEventTracker.getInstance(this.activity.getApplicationContext());
        StoreEventTracker.logConnectionPrompt("YES", this.activity.eventConfig.sessionId);
        // Opens system settings with request code 204. onActivityResult then logs any enabled
        // network and finishes the wizard.
        this.activity.startActivityForResult(new Intent("android.settings.SETTINGS"), 204);
    }
}
