/*
 * Shows a bundled HTML asset as formatted text under a toolbar whose Up button acts as Back. The
 * asset is read with Network.readStream and rendered by Html.fromHtml, with HtmlTagHandler
 * handling tags the platform does not know; a read failure shows a fixed message instead. Layout
 * direction follows the device language. The saved language is reapplied on each start and after a
 * configuration change, which also restarts the app from SplashScreen.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenreren.playstore.SplashScreen;
import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.util.Locale;

public class HtmlInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_info);
        setActionBarToolbar((Toolbar) findViewById(R.id.html_toolbar));
        getToolbarActionBar().setHomeAsUpEnabled(true);
        getToolbarActionBar().setHomeEnabled(true);
        getToolbarActionBar().setTitle(getResources().getString(R.string.credits_title));
        final TextView textView = (TextView) findViewById(R.id.html_text);
        try {
            // With a null image getter, img tags are not loaded.
            textView.setText(Html.fromHtml(Network.readStream(getResources().getAssets().open("\t\u2005")), null, new HtmlTagHandler()));
        } catch (IOException e) {
            textView.setText("Failed loading html.");
        }
        // Only Urdu ("ur") gets a right-to-left layout. Every other language is laid out left to
        // right.
        if (Locale.getDefault().getLanguage().equals("ur")) {
            AppUtils.setRtlLayout(getWindow().getDecorView());
        } else {
            AppUtils.setLtrLayout(getWindow().getDecorView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.applySavedLanguage(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is enabled above as Up and acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String language = newConfig.locale.getLanguage();
        Context applicationContext = getApplicationContext();
        // The saved language is reapplied only when it differs from the new locale. For example, a
        // saved "en" and a new locale of "fr" reapply "en".
        if (!language.equals(PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("selectedLanguage", Locale.getDefault().getLanguage()))) {
            AppUtils.applySavedLanguage(getApplicationContext());
        }
        // The restart happens on every configuration change, even when the language matches.
        // CLEAR_TASK together with NEW_TASK drops this activity and its back stack.
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
