package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WizardYesClickListener implements DialogInterface.OnClickListener {
    private EventWizardActivity activity;

    WizardYesClickListener(EventWizardActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        StoreEventTracker.getInstance(this.activity.getApplicationContext());
        StoreEventTracker.logConnectionPrompt("YES", this.activity.eventConfig.sessionId);
        // Opens system settings with request code 204. onActivityResult then logs any enabled
        // network and finishes the wizard.
        this.activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 204);
    }
}
