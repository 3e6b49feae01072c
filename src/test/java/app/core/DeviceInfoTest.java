/*
 * Robolectric tests for device reporting. PhoneInfo reads telephony values only when ClassResolver
 * points at a class whose check passes. DeviceParams chooses a language from the default locale or
 * a stored setting. AppUtils.readStream must surface a failed read. The resolver and the default
 * Locale are shared by the whole process, so the @After method puts both back before the next
 * test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * Captured when JUnit builds the instance for each test, so it holds the locale in force
     * before that test changes it.
     */
    private final Locale startLocale = Locale.getDefault();

    /** Stands for the hidden check when it lets the report through. */
    public static final class Passing {
        /**
         * Returns TRUE for any context, so a PhoneInfo built after
         * ClassResolver.use(Passing.class) goes on to read telephony.
         */
        public static Boolean ॱ(Context context) {
            return Boolean.TRUE;
        }
    }

    @After
    public void reset() {
        // The first PhoneInfo in phoneInfoReadsTelephonyOnlyPastTheCheck expects the refusing
        // check, which this null resolver restores.
        ClassResolver.use(null);
        Locale.setDefault(startLocale);
    }

    /** The device report keeps "ukwn" behind the refusing check and reads telephony past it. */
    @Test
    public void phoneInfoReadsTelephonyOnlyPastTheCheck() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setNetworkOperator("40445");
        telephony.setNetworkOperatorName("Airtel");
        telephony.setSimCountryIso("in");
        GsmCellLocation cell = new GsmCellLocation();
        // LAC 301 and CID 7001 are expected back as the strings locationAreaCode "301" and cellId
        // "7001".
        cell.setLacAndCid(301, 7001);
        telephony.setCellLocation(cell);

        // The check refuses here, so every field stays "ukwn", including the imei entry in
        // settings.keyValues, even though the shadow already holds real values.
        PhoneInfo refused = new PhoneInfo(context);
        assertEquals("ukwn", refused.networkOperator);
        assertEquals("ukwn", refused.operatorInfo.name);
        assertEquals("ukwn", refused.settings.keyValues.get("imei"));

        ClassResolver.use(Passing.class);
        PhoneInfo info = new PhoneInfo(context);
        assertEquals("40445", info.networkOperator);
        assertEquals("in", info.simCountryIso);
        assertEquals("Airtel", info.operatorInfo.name);
        assertEquals("7001", info.cellId);
        assertEquals("301", info.locationAreaCode);
    }

    /** An Indian locale is kept; otherwise the stored setting, else the device's language property. */
    @Test
    public void detectLanguageFallsBack() {
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(new Locale("ur"));
        assertEquals("ur", DeviceParams.detectLanguage(context));
        Locale.setDefault(Locale.ENGLISH);
        // English is not kept, and no setting is stored yet, so the fallback gives "hi". The
        // setting is written only after this assertion so that the fallback is tested first.
        assertEquals("hi", DeviceParams.detectLanguage(context));
        android.provider.Settings.System.putString(context.getContentResolver(), "localLanguageKey", "ta");
        assertEquals("ta", DeviceParams.detectLanguage(context));
    }

    /** AppUtils: a stream that fails partway is reported, not returned cut short. */
    @Test(expected = IOException.class)
    public void readStreamReportsAFailedRead() throws IOException {
        // The first stream yields a whole line before the second one throws. Returning "first
        // line\n" would therefore look like success, and only the expected IOException shows that
        // the failure propagates.
        AppUtils.readStream(new SequenceInputStream(new ByteArrayInputStream("first line\n".getBytes()),
                new InputStream() {
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                }));
    }
}
