package app.core;

import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Loads data for a {@link java.io.File} by converting it to a {@link Uri} with
 * {@link Uri#fromFile(File)} and passing it to the given Uri loader.
 *
 * @param <T> The type of data that the Uri will be loaded into.
 */
public class FileModelLoader<T> implements ModelLoader<File, T> {
  private ModelLoader<Uri, T> uriLoader;
  public static SharedPreferences preferences;
  public FileModelLoader() {}

  public FileModelLoader(ModelLoader<Uri, T> uriLoader) {
    this.uriLoader = uriLoader;
  }

  /**
   * Converts the file to a file Uri and delegates. Width and height pass through unchanged.
   */
  @Override
  public final DataFetcher<T> getResourceFetcher(File model, int width, int height) {
    return uriLoader.getResourceFetcher(Uri.fromFile(model), width, height);
  }
}
