/*
 * Shows the about screen. It fills the version and build labels from the installed package info,
 * opens HtmlInfoActivity when the credits text is tapped, and mirrors the layout and back arrow
 * for Urdu. Each label's text from the layout is kept as a prefix, and the values are appended to
 * it in onCreate. On start the saved language is reapplied. On any configuration change it
 * reapplies the saved language when that differs from the new locale, then restarts the app at
 * SplashScreen.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenreren.playstore.SplashScreen;

import java.util.Locale;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Set up the Toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBarToolbar(toolbar);
        getToolbarActionBar().show();
        getToolbarActionBar().setHomeAsUpEnabled(true);
        getToolbarActionBar().setHomeEnabled(true);
        getToolbarActionBar().setTitle(getResources().getString(cm.aptoide.pt.model.R.string.about_us));

        TextView headingTv = findViewById(R.id.heading_tv);
        // Passing null sets the default typeface, replacing any typeface given in the layout; the
        // same call is repeated on each label below.
        headingTv.setTypeface(null);

        // Used only for Urdu. It takes the label, then the part of versionName after "_", then the
        // part before it. For versionName "1.2_45" and label "Version" the result is "Version
        // 45_1.2". A versionName without "_" is shown as it is.
        String templateWithBuild = "%s %s_%s";

        TextView versionText = findViewById(R.id.version);
        versionText.setTypeface(null);
        TextView buildNumber = findViewById(R.id.build);
        buildNumber.setTypeface(null);

        try {
            PackageInfo packageInfo  = getPackageManager().getPackageInfo(getPackageName(), 0);

            // Every language but Urdu, and any versionName without "_", gets the label, a space
            // and the whole versionName, e.g. "Version 1.2_45"; only Urdu with an underscore uses
            // the swapped template.
            String versionTemplate = !Locale.getDefault().getLanguage().equals("ur") || !packageInfo.versionName.contains("_") ?
                    versionText.getText().toString() + " " + packageInfo.versionName :
                    String.format(templateWithBuild, versionText.getText().toString(), packageInfo.versionName.split("_")[1], packageInfo.versionName.split("_")[0]);

            // The build label gets the integer versionCode appended, e.g. label "Build" and
            // versionCode 45 give "Build 45".
            String buildTemplate = buildNumber.getText().toString() + " " + String.valueOf(packageInfo.versionCode);

            versionText.setText(versionTemplate);
            buildNumber.setText(buildTemplate);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, both labels keep their unchanged layout text.
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.about_text)).setTypeface(null);
        ((TextView) findViewById(R.id.copyright)).setTypeface(null);
        TextView poweredBy = findViewById(R.id.powr);
        poweredBy.setText("Powered By");
        poweredBy.setTypeface(null);

        TextView credits = findViewById(R.id.credits);
        credits.setTypeface(null);
        // Tapping the credits text opens HtmlInfoActivity on top of this screen.
        credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, HtmlInfoActivity.class);
                startActivity(intent);
            }
        });

//        Set Layout direction on runtime
        if (Locale.getDefault().getLanguage().equals("ur")) {
            AppUtils.setRtlLayout(getWindow().getDecorView());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_right);

        } else {
            AppUtils.setLtrLayout(getWindow().getDecorView());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_normal);
        }

        TextView base = findViewById(R.id.base_text_view);

        if (!"https://api.store.example/".equalsIgnoreCase("https://api.store.example/")) {
            base.setText("https://api.store.example/");
        } else {
            base.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case (android.R.id.home):

                // Home goes back, and the item is then still passed on to the superclass because
                // this case does not return.
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the saved language on every start, after the superclass has started.
        AppUtils.applySavedLanguage(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String newLanguage = newConfig.locale.getLanguage();
        Context context = getApplicationContext();
        String currentLanguage = Locale.getDefault().getLanguage();
        SharedPreferences languagePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String languageToLoad = languagePrefs.getString("selectedLanguage", currentLanguage);
        // The stored "selectedLanguage" falls back to the current default language, so with
        // nothing stored the language is reapplied only when the new locale differs from the
        // default.
        if (!newLanguage.equals(languageToLoad)) {
            AppUtils.applySavedLanguage(getApplicationContext());

        }

        // Reloading the app after language setup
        Intent refresh = new Intent(getApplicationContext(), SplashScreen.class);
        // CLEAR_TASK together with NEW_TASK ends the current task, this activity included, and
        // starts SplashScreen as the root of a new one; this happens on every configuration
        // change, not only a language change.
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(refresh);

    }

}
