/*
 * Reads an app's screenshots from the local preview_media table. When none are stored and the app
 * is not from the Aptoide catalogue, it fetches the app's details once, saves them and reads the
 * table again. The shared StoreDatabase instance is created on first use, and its context is
 * replaced with the caller's on every call.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.model.ApplicationScreenshot;

import java.util.ArrayList;

/** An app's screenshots: the stored ones (preview_media), or those of its details fetched again. */
public final class ScreenshotLoader {

    private ScreenshotLoader() {
    }

    public static ArrayList<ApplicationScreenshot> loadScreenshots(Context context, ApplicationIdentity identity) {
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(context);
        }
        // Every call overwrites the shared context, so the database works with the context of the
        // most recent caller.
        StoreDatabase.instance.context = context;
        StoreDatabase db = StoreDatabase.instance;
        ArrayList<ApplicationScreenshot> screenshots = query(db, identity);
        // Only sources not starting with "aptoide" get a network fetch. For the others an empty
        // table result is returned as it is.
        if (screenshots.isEmpty() && !identity.getSource().startsWith("aptoide")) {
            ApplicationDetails details = InputValidator.fetchDetails(context, identity.getItemId());
            // A failed fetch gives null details, and the empty list is returned without a second
            // query.
            if (details != null) {
                db.saveApplicationDetails(details);
                // The second read finds rows only if saveApplicationDetails wrote preview_media
                // rows for this item id and source. Otherwise the list is still empty.
                screenshots = query(db, identity);
            }
        }
        return screenshots;
    }

    private static ArrayList<ApplicationScreenshot> query(StoreDatabase db, ApplicationIdentity identity) {
        ArrayList<ApplicationScreenshot> screenshots = new ArrayList<>();
        // Item id and source are bound as arguments and both must match. All columns come back, in
        // no set order.
        Cursor cursor = db.database.query("preview_media", null, "item_id = ? AND source = ?",
                new String[] {identity.getItemId(), identity.getSource()}, null, null, null);
        while (cursor.moveToNext()) {
            // Each row becomes one screenshot built from the cursor's current position. The cursor
            // is closed once every row is read.
            screenshots.add(new ApplicationScreenshot(cursor));
        }
        cursor.close();
        return screenshots;
    }
}
