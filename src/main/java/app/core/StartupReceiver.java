/*
 * Enables the welcome wizard through WelcomeWizardHelper for any broadcast this receiver gets,
 * without looking at the intent.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WelcomeWizardHelper.enableWelcomeWizard(context);
    }
}
