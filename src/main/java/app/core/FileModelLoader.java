package app.core;

import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

import app.core.ue16;
import app.core.uff6b;

/**
 * Loads data for a {@link java.io.File} by converting it to a {@link Uri} with
 * {@link Uri#fromFile(File)} and passing it to the given Uri loader.
 *
 * @param <T> The type of data that the Uri will be loaded into.
 */
public class FileModelLoader<T> implements ue16<File, T> {
  private ue16<Uri, T> uriLoader;
  public static SharedPreferences preferences;
  public FileModelLoader() {}

  public FileModelLoader(ue16<Uri, T> uriLoader) {
    this.uriLoader = uriLoader;
  }

  /**
   * Converts the file to a file Uri and delegates. Width and height pass through unchanged.
   */
  @Override
  public final uff6b ॱ(File model, int width, int height) {
    return uriLoader.ॱ(Uri.fromFile(model), width, height);
  }
}
