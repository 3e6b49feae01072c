/*
 * Holds the image cache paths as mutable statics that start on external storage. initCacheDirs
 * switches them to the app cache when no media is mounted, so call it before reading the paths.
 */
package app.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the store caches images: large and small icons under one images directory on external
 * storage, or under the app's cache directory when external storage is not mounted. Also the key
 * that names a search query.
 */
public final class CacheDirectories {

    public static final String queryKey = "query";

    /**
     * Computed once when the class loads. The two subdirectory paths copy this value, so changing
     * it alone would not move them.
     */
    public static String imagesDir = Environment.getExternalStorageDirectory().getPath() + "/.zenreren/images";
    public static String largeImagesDir = imagesDir + "/large";
    public static String smallImagesDir = imagesDir + "/small";

    private CacheDirectories() {
    }

    /** Makes the image directories; true when all of them exist afterwards. */
    public static boolean initCacheDirs(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imagesDir = new File(context.getCacheDir(), "images").getPath();
            largeImagesDir = imagesDir + "/large";
            smallImagesDir = imagesDir + "/small";
        }
        boolean ready = true;
        for (String path : new String[] {imagesDir, largeImagesDir, smallImagesDir}) {
            File dir = new File(path);
            // mkdirs also creates missing parents, and a directory that already exists counts as
            // ready. Every path is tried even after one fails.
            ready &= dir.isDirectory() || dir.mkdirs();
        }
        return ready;
    }
}
