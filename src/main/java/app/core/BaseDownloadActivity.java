package app.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zenreren.playstore.SplashScreen;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base for screens that track per-app download status. Subclasses supply the download service.
 */
public abstract class BaseDownloadActivity extends BaseActivity {

    public DownloadService downloadService;
    private HashMap<String, Integer> installStates = new HashMap<String, Integer>();

    public abstract DownloadService getDownloadService();

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.applySavedLanguage(this.getApplicationContext());
        this.setContentView(2131427357);
        if (Locale.getDefault().getLanguage().equals("ur")) {
            AppUtils.setRtlLayout(this.getWindow().getDecorView());
            return;
        }
        AppUtils.setLtrLayout(this.getWindow().getDecorView());
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns the value cached for this key among installed packages, or -1 when the key is
     * absent.
     */
    public final int getStatusCode(final String key) {
        if (InstalledPackageCache.getInstalledVersions(this.getApplicationContext()).containsKey(key)) {
            return InstalledPackageCache.getInstalledVersions(this.getApplicationContext()).get(key).intValue();
        }
        return -1;
    }

    /**
     * Stores the status under item id plus source and returns true when the value is new or
     * changed. For example, recording 3 twice for the same app returns true, then false. put != n
     * unboxes, so values are compared, not references.
     */
    public final boolean recordStatus(final ApplicationIdentity applicationIdentity, final int n) {
        // onDestroy nulls the map, so it is rebuilt if a status arrives afterwards.
        if (this.installStates == null) {
            this.installStates = new HashMap<String, Integer>();
        }
        final Integer put = this.installStates.put(applicationIdentity.getItemId() + applicationIdentity.getSource(), n);
        return put == null || put != n;
    }

    public final void clearStatus(final ApplicationIdentity applicationIdentity) {
        this.installStates.remove(applicationIdentity.getItemId() + applicationIdentity.getSource());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final String language = newConfig.locale.getLanguage();
        if (!language.equals(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("selectedLanguage", Locale.getDefault().getLanguage()))) {
            AppUtils.applySavedLanguage(this.getApplicationContext());
        }
        final Intent intent = new Intent(this.getApplicationContext(), SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    public void onDestroy() {
        this.downloadService = null;
        this.installStates.clear();
        // After destroy the map is null; recordStatus recreates it on its next call.
        this.installStates = null;
        super.onDestroy();
    }
}
