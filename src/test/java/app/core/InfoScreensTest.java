/*
 * Drives the about, credits, language and phone verification screens through Robolectric and
 * checks what they show, start and refuse. The about screen's credits button records an intent,
 * and the test builds the credits activity from that intent, so the page is checked as the about
 * screen launched it. The language test changes the JVM default locale, so the starting locale is
 * captured when the test instance is built and restored after every test. The phone verification
 * test talks to StubServer and polls the main looper until the confirmation dialog appears.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenreren.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Captured before any test body runs, so restoreLocale can undo the locale change from
     * savedUrduLaysOutRightToLeft for later tests in the same JVM.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    /** About shows version and build; credits opens the credits page with its HTML rendered. */
    @Test
    public void aboutOpensRenderedCredits() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", text(about, R.id.version));
        assertEquals("Build 1", text(about, R.id.build));

        // Under Robolectric the click only records the intent on the shadow; the credits activity
        // does not exist until the test builds it from that intent below.
        about.findViewById(R.id.credits).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(HtmlInfoActivity.class.getName(), next.getComponent().getClassName());

        HtmlInfoActivity credits = Robolectric.buildActivity(HtmlInfoActivity.class, next).setup().get();
        String html = text(credits, R.id.html_text);
        assertTrue(html, html.contains("Android Support Library"));
        // The heading's words remain but no h3 tag does, which shows the HTML was rendered into
        // styled text instead of being displayed as source.
        assertFalse(html, html.contains("<h3>"));
        assertEquals("Credits", credits.getSupportActionBar().getTitle().toString());
    }

    /** A saved Urdu choice applies and lays the screen out right to left. */
    @Test
    public void savedUrduLaysOutRightToLeft() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so applySavedLanguage on the next line reads the value
        // that was just stored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("selectedLanguage", "ur").commit();
        AppUtils.applySavedLanguage(context);
        assertEquals("ur", Locale.getDefault().getLanguage());

        // versionName "1.0" has no "_": the Urdu version label keeps it whole.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", text(about, R.id.version));
        assertEquals(View.LAYOUT_DIRECTION_RTL, about.findViewById(R.id.version).getLayoutDirection());
    }

    /** Empty name and short number are refused; a valid form is sent and acknowledged. */
    @Test
    public void phoneVerificationValidatesAndSends() throws Exception {
        StubServer.start();
        PhoneVerificationActivity activity = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
        Button submit = activity.findViewById(R.id.submit_button);

        // With every field empty the first refusal is for the name, so the name is checked before
        // the phone number.
        submit.performClick();
        assertEquals(activity.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.name_input)).setText("Asha");
        ((Spinner) activity.findViewById(R.id.country_spinner)).setSelection(1);
        // Spinner selection callbacks are dispatched through the main looper, so idling here
        // delivers the country change before the number is typed and submitted.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.phoneinput)).setText("98765");
        submit.performClick();
        assertEquals(activity.getString(R.string.enter_valid_phone_text), ShadowToast.getTextOfLatestToast());
        // A refused form leaves submit enabled, so the user can correct the number and try again.
        assertTrue(submit.isEnabled());

        ((TextView) activity.findViewById(R.id.phoneinput)).setText("9876543210");
        submit.performClick();
        assertFalse("no second submit while the first is under way", submit.isEnabled());
        Dialog dialog = null;
        // The send runs off the main thread against StubServer, so the test alternates real sleeps
        // with advancing the paused main looper, up to 100 rounds of 50 ms, until a dialog is
        // shown.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            dialog = ShadowDialog.getLatestDialog();
        }
        // The latest toast is passed as the failure message, so if no dialog arrived the assertion
        // reports what the screen said instead.
        assertNotNull(ShadowToast.getTextOfLatestToast(), dialog);
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the acknowledgement dialog finishes the verification screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the view's current text as a String; the cast fails if the id belongs to a view that
     * is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
