/*
 * Gives callers the app's private files directory, and creates it first if it does not exist yet.
 */
package app.core;

import android.content.Context;

import java.io.File;

/**
 * The app's own directory for small files (RatingManager, ProcurementTracker).
 */
public class StorageProvider {

    private final Context context;

    public StorageProvider(Context context) {
        this.context = context;
    }

    /**
     * @return the app's files directory, created when missing
     */
    public File getDirectory() {
        File directory = context.getFilesDir();
        // A null from getFilesDir is returned unchanged. An existing directory is returned without
        // touching it.
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
