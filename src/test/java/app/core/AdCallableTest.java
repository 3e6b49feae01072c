/*
 * Checks that AdCallable turns an Ad built from JSON into the App it describes, with each field
 * landing in the right nested object. It also checks that checkAppCompatTheme accepts the app's
 * own theme but rejects a platform theme.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.ContextThemeWrapper;

import cm.aptoide.pt.aptoidesdk.Ad;
import cm.aptoide.pt.aptoidesdk.entities.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCallableTest {

    /** An ad of the second catalogue maps to the app it promotes; the design-library theme check. */
    @Test
    public void mapsAnAdToItsAppAndChecksTheTheme() throws Exception {
        Ad ad = new Ad(new JSONObject("{\"id\":42,\"name\":\"Chess\",\"package\":\"org.chess\",\"vercode\":7,"
                + "\"vername\":\"1.7\",\"size\":2048,\"store\":\"games\",\"description\":\"Play chess\"}"));
        // call() returns Object, hence the cast. The checks cover the id, package and version
        // code, and the nested file, store and media parts.
        App app = (App) new AdCallable(ad).call();
        assertEquals(42L, app.getId());
        assertEquals("org.chess", app.getPackageName());
        assertEquals(7, app.getVercode());
        assertEquals(2048L, app.getFile().getSize());
        assertEquals("games", app.getStore().getName());
        assertEquals("Play chess", app.getMedia().getDescription());

        Context context = RuntimeEnvironment.getApplication();
        // The app theme passes without a throw; the platform Material theme below must be rejected
        // with IllegalArgumentException.
        AdCallable.checkAppCompatTheme(new ContextThemeWrapper(context, R.style.AppTheme));
        assertThrows(IllegalArgumentException.class, () -> AdCallable.checkAppCompatTheme(
                new ContextThemeWrapper(context, android.R.style.Theme_Material_Light)));
    }
}
