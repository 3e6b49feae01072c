/*
 * Sets a download button and a status text for one application, showing exactly one of the two
 * views. The state comes from the host activity's download service. A listed download state picks
 * a status message and hides the button. Any other state falls to the host's status code for the
 * package, which chooses between an update button, an installed message and a download button.
 * With a null host both views are left as they are, and a missing service is handled like an
 * unlisted state.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;

public final class ButtonStateUpdater {
    /**
     * Source of strings, the download service and per-package status codes; when null,
     * updateButtons changes nothing.
     */
    private BaseDownloadActivity host;

    public ButtonStateUpdater(BaseDownloadActivity activity) {
        host = activity;
    }

    public final void updateButtons(TextView button, TextView statusText, ApplicationDetails details) {
        if (host != null) {
            // Enabled on every call that has a host, whatever view is chosen below.
            button.setEnabled(true);
            DownloadService service = host.getDownloadService();
            // A missing service yields -1, which no case lists, so it goes to default the same as
            // any unlisted state.
            switch (service != null ? service.getDownloadState(new ApplicationIdentity(details)) : -1) {
                // States 0 and 1 share the continue-download text; every listed case shows only
                // the status text, hides the button and returns.
                case 0:
                case 1:
                    statusText.setText(host.getString(R.string.appContinueDownload));
                    statusText.setVisibility(View.VISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    button.invalidate();
                    statusText.invalidate();
                    return;
                case 2:
                    statusText.setText(host.getString(R.string.retry_install));
                    statusText.setVisibility(View.VISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    button.invalidate();
                    statusText.invalidate();
                    return;
                case 3:
                // States 3 and 6 share the installing text from this module's strings, while state
                // 8 below uses the installing string from the model package's resources.
                case 6:
                    statusText.setText(host.getString(R.string.appInstalling));
                    statusText.setVisibility(View.VISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    button.invalidate();
                    statusText.invalidate();
                    return;
                case 4:
                    statusText.setText(host.getString(R.string.install_pending));
                    statusText.setVisibility(View.VISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    button.invalidate();
                    statusText.invalidate();
                    return;
                case 13:
                    statusText.setText(host.getString(R.string.appPauseDownload));
                    statusText.setVisibility(View.VISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    button.invalidate();
                    statusText.invalidate();
                    return;
                case 8:
                    statusText.setText(host.getString(cm.aptoide.pt.model.R.string.installing));
                    statusText.setVisibility(View.VISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    button.invalidate();
                    statusText.invalidate();
                    return;
                default:
                    // A status code of -1 skips to the download button; any other code is compared
                    // with the version code in the details.
                    if (host.getStatusCode(details.getPackageName()) != -1) {
                        boolean updateAvailable;
                        // For example, status code 5 and version code 7 give 5 < 7, so the update
                        // button is shown; a status code of 7 or higher shows the installed text
                        // instead.
                        if (host.getStatusCode(details.getPackageName()) < Integer.valueOf(details.getVersionCode()).intValue()) {
                            updateAvailable = true;
                        } else {
                            updateAvailable = false;
                        }
                        if (updateAvailable) {
                            button.setText(button.getContext().getString(R.string.appUpdate));
                            button.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.INVISIBLE);
                            button.invalidate();
                            statusText.invalidate();
                            return;
                        } else {
                            statusText.setText(button.getContext().getString(R.string.appInstalled));
                            statusText.setVisibility(View.VISIBLE);
                            button.setVisibility(View.INVISIBLE);
                            button.invalidate();
                            statusText.invalidate();
                            return;
                        }
                    }
                    // Reached only when no listed state matched and the package's status code is
                    // -1.
                    button.setText(button.getContext().getString(R.string.appDownload));
                    button.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.INVISIBLE);
                    button.invalidate();
                    statusText.invalidate();
                    break;
            }
        }
    }
}
