/*
 * File operations for one storage root. An implementation turns a directory name or a path into a
 * File, creates or deletes it, and opens streams on it. Opening reports failure as
 * FileNotFoundException and creation reports it as IOException.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files under one root. */
public interface Storage {
    File getDir(String name);

    File getFile(String path);

    File createFile(File file) throws IOException;

    boolean deleteFile(File file);

    InputStream openInputStream(File file) throws FileNotFoundException;

    OutputStream openOutputStream(File file) throws FileNotFoundException;
}
