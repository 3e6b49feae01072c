/*
 * Builds a form with a country spinner, a name field and a phone field that is pre-filled from the
 * device's line number. SubmitClickListener checks the input, then hands the send to RegisterTask,
 * which runs off the main thread. The chosen country lives in a field that the spinner listener,
 * created in the constructor, updates. The submit button stays disabled from a click until a check
 * fails or the background send reports back. The saved language is reapplied on create and on
 * start, and any configuration change restarts the app at SplashScreen.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenreren.playstore.SplashScreen;

import java.util.Locale;

/**
 * Collects a name, a country and a 10-digit phone number and sends them with UserApi.sendPhoneNumber.
 * The screen closes only after a successful send is acknowledged.
 */
public class PhoneVerificationActivity extends BaseActivity {
    private EditText phoneInput;
    private TextView nameInput;
    /**
     * Last item picked in the spinner; it is null until the first selection callback, and submit
     * rejects null.
     */
    private String countryName;
    private AdapterView.OnItemSelectedListener countrySelectedListener;

    public PhoneVerificationActivity() {
        // Created in the constructor so the listener already exists when onCreate attaches it to
        // the spinner.
        countrySelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the item's text, so the submit check compares this string against the
                // country_prompt text.
                countryName = parent.getItemAtPosition(position).toString();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_verification);
        // Applied here right after the layout is set, and again in onStart.
        AppUtils.applySavedLanguage(getApplicationContext());

        // Set up the Toolbar.
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setActionBarToolbar(toolbar);

        getToolbarActionBar().setTitle(getResources().getString(R.string.phone_verification_title));
        getToolbarActionBar().setHomeAsUpEnabled(true);
        getToolbarActionBar();
        ((TextView) findViewById(R.id.toolbar_title)).setTypeface(null);
        ((TextView) findViewById(R.id.coutry_picker_heading)).setTypeface(null);

        Spinner spinner = findViewById(R.id.country_spinner);
        // Entries come from the country_array resource; submit treats an entry equal to the
        // country_prompt string as no choice.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(PhoneVerificationActivity.this,
                R.array.country_array, R.layout.support_simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(countrySelectedListener);

        nameInput = findViewById(R.id.name_input);
        phoneInput = findViewById(R.id.phoneinput);

        Button submitButton = findViewById(R.id.submit_button);

        TelephonyManager tm = (TelephonyManager) getSystemService
                (Context.TELEPHONY_SERVICE);

        // getLine1Number can return null, and then the field is filled with null and the trimming
        // loop is skipped.
        String phoneNumber = tm.getLine1Number();
        if (phoneNumber != null) {
            // Drops leading characters until at most ten remain, keeping the last ten:
            // "+911234567890" (13 characters) becomes "1234567890". A number of ten characters or
            // fewer is left as it is.
            while (phoneNumber.length() > 10) {
                phoneNumber = phoneNumber.substring(1);
            }
        }

        phoneInput.setText(phoneNumber);
        submitButton.setOnClickListener(new SubmitClickListener());

        // Urdu gets a right-to-left layout and the right-pointing back arrow; every other language
        // gets left-to-right and the normal arrow.
        if (Locale.getDefault().getLanguage().equals("ur")) {
            AppUtils.setRtlLayout(getWindow().getDecorView());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_right);

        } else {
            AppUtils.setLtrLayout(getWindow().getDecorView());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_normal);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.applySavedLanguage(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case (android.R.id.home):
                // Unlike the about screen, this consumes the home item after going back, so the
                // superclass never sees it.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String newLanguage = newConfig.locale.getLanguage();
        Context context = getApplicationContext();
        String currentLanguage = Locale.getDefault().getLanguage();
        SharedPreferences languagePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String languageToLoad = languagePrefs.getString("selectedLanguage", currentLanguage);
        // The stored "selectedLanguage" defaults to the current language, so the saved language is
        // reapplied only when the new locale differs from the stored or default one.
        if (!newLanguage.equals(languageToLoad)) {
            AppUtils.applySavedLanguage(getApplicationContext());

        }
        // Reloading the app after language setup
        Intent refresh = new Intent(getApplicationContext(), SplashScreen.class);
        // CLEAR_TASK with NEW_TASK ends this task and starts SplashScreen in a new one, and this
        // runs on every configuration change.
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(refresh);
    }

    final class SubmitClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            Button submitButton = (Button) view;
            // Disabled at once so that another tap cannot start a second check or send while this
            // one is running.
            submitButton.setEnabled(false);
            String name = nameInput.getText().toString();
            String phoneNumber = phoneInput.getText().toString();

            // Checks run in order: name, then country, then phone, and only the first failure
            // shows a toast. A null, empty or whitespace-only name fails here.
            if (name == null || name.equals("") || name.trim().equals("")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_name), Toast.LENGTH_SHORT).show();
            } else if (countryName == null || countryName.equals("") || countryName.trim().equals("") || countryName.equals(getResources().getString(R.string.country_prompt))) {
                // Reached when the country is unset, blank, or still the prompt entry.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_country_text), Toast.LENGTH_SHORT).show();
            } else {
                TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                manager.getSimCountryIso();

                // matches requires the whole string to be exactly ten digits: "1234567890" passes,
                // while "123-456-7890" or a nine-digit number fails.
                if (!phoneNumber.matches("\\d{10}")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_valid_phone_text), Toast.LENGTH_SHORT).show();
                } else {

                    // The button goes to the task so that onPostExecute can re-enable it.
                    new RegisterTask(this, name, phoneNumber, submitButton).execute();
                    // The task re-enables the button when the answer is in.
                    return;

                }

            }
            // Every failed check falls through to here and re-enables the button, so the user can
            // correct the input and submit again.
            submitButton.setEnabled(true);
        }

        /**
         * Raw AsyncTask: doInBackground returns the send's result as an Object, and onPostExecute
         * unboxes it to boolean on the main thread. The task is also the success dialog's
         * positive-button listener, so tapping OK runs its onClick.
         */
        final class RegisterTask extends AsyncTask implements DialogInterface.OnClickListener {
            private String name;
            private String phone;
            private SubmitClickListener clickListener;
            private Button button;

            RegisterTask(SubmitClickListener submitter, String nameText, String phoneText, Button btn) {
                super();
                clickListener = submitter;
                name = nameText;
                phone = phoneText;
                button = btn;
            }

            @Override
            protected final Object doInBackground(Object[] params) {
                return UserApi.sendPhoneNumber(getApplicationContext(), name, phone);
            }

            @Override
            protected final void onPostExecute(Object result) {
                // false shows the retry toast and leaves the form open; true shows the success
                // dialog.
                if (!((boolean) result)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_update_try_again), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(PhoneVerificationActivity.this);
                    builder.params.title = builder.params.context.getText(R.string.successfully_updated);
                    builder.params.message = builder.params.context.getText(R.string.your_account_successfully_updated);
                    // Not cancelable, so the dialog can only be closed with OK, which also
                    // finishes the activity.
                    builder.params.cancelable = false;
                    builder.params.positiveButtonText = builder.params.context.getText(R.string.ok);
                    builder.params.positiveButtonListener = this;
                    builder.create().show();
                }
                // Runs after both outcomes; after a success the form stays usable behind the
                // dialog until OK is tapped.
                button.setEnabled(true);
            }

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Closing the screen here is the only path that ends it after a send; a failed
                // send leaves it open.
                finish();
            }
        }
    }
}
