/*
 * Checks that InputValidator.fetchDetails looks up an item id on StubServer and maps the reply
 * into ApplicationDetails, screenshot list included. It also checks that an id the server does not
 * know gives null instead of an exception.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    @Test
    public void detailsOfAnIdComeFromTheServerAndAnUnknownIdGivesNone() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ApplicationDetails details = InputValidator.fetchDetails(context, "103");
        assertEquals("Racer", details.getItemName());
        assertEquals("com.example.racer", details.getPackageName());
        assertEquals("Games", details.getCategoryName());
        assertEquals(2, details.getScreenshots().size());
        // Only the end of the URL is compared, so the check does not depend on the host or port
        // the stub server uses.
        assertTrue(details.getScreenshots().get(0).getImageUrl().endsWith("/api.store.example/images/screen-103-1.png"));
        assertNull(InputValidator.fetchDetails(context, "999"));
    }
}
