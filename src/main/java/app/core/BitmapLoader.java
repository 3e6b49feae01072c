/*
 * Fetches an image over the network and decodes it into a Bitmap. It returns null if opening,
 * reading or decoding fails. The address passes through ServerUrls.resolve first, and
 * try-with-resources closes the stream.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public final class BitmapLoader {

    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try (InputStream in = new URL(ServerUrls.resolve(url)).openConnection().getInputStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
