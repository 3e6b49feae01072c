/*
 * Reads an app's icon URL from its stored row in StoreDatabase and makes sure a non-empty icon
 * file exists under CacheDirectories.largeImagesDir. When the file is missing, it opens a stream
 * through Network and saves it with AppUtils.decodeAndSave.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.network.Network;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** App icons cached as files (the large images directory), downloaded on first use. */
public final class IconStore {

    private IconStore() {
    }

    /**
     * The path of an app's icon file, downloading the icon its stored details name when the file
     * isn't there; null when the app isn't stored or its icon can't be had.
     */
    public static String getIconPath(Context context, ApplicationIdentity identity) {
        // Creates the shared database on first use and points it at the given context on every
        // call.
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(context);
        }
        StoreDatabase.instance.context = context;
        String url = null;
        Cursor cursor = StoreDatabase.instance.queryItem(identity);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                url = cursor.getString(cursor.getColumnIndex("item_icon"));
            }
            cursor.close();
        }
        // An app with no stored row, or with an empty icon column, gives null before any file is
        // touched.
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Named source-itemId.png, so each source and item pair has one cached file.
        File file = new File(CacheDirectories.largeImagesDir, identity.getSource() + "-" + identity.getItemId() + ".png");
        // A zero-length file counts as missing and is downloaded again.
        if (!file.exists() || file.length() == 0) {
            try {
                InputStream in = Network.openStream(context, url);
                if (in == null) {
                    return null;
                }
                file.getParentFile().mkdirs();
                try {
                    AppUtils.decodeAndSave(in, file.getPath());
                } finally {
                    in.close();
                }
            } catch (IOException | Network.NoInternetException e) {
                e.printStackTrace();
            }
        }
        // Removes a zero-length file left by a failed save, so the next call retries instead of
        // returning an empty icon.
        if (file.exists() && file.length() == 0) {
            file.delete();
        }
        return file.exists() ? file.getPath() : null;
    }
}
