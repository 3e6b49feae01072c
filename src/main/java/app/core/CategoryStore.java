/*
 * Keeps store categories in the local StoreDatabase and serves them from there.
 * getCategoriesCursor reads the categories table and, when it is empty and the call is not on the
 * main thread, downloads the list through fetchCategories, which saves it, and then reads again.
 * The two icon-path methods look up a category's stored icon URL, map it to a file in the large or
 * small image cache, and download it synchronously when that file is absent. Each entry point
 * creates the shared StoreDatabase.instance when absent and points its context at the caller's
 * context before use.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.zenreren.playstore.provider.model.Category;
import com.zenreren.playstore.provider.network.Network;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CategoryStore can be used to access categories.
 */
public final class CategoryStore {

    /**
     * Serializes the save of downloaded categories, so two fetches on different threads do not
     * write into the database at the same time.
     */
    private static final Object categoriesLock = new Object();

    /**
     * Returns a cursor over the stored categories that the caller must close. It may still be
     * empty when called on the main thread or when the download fails.
     */
    public static Cursor getCategoriesCursor(Context context) {
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(context);
        }
        StoreDatabase.instance.context = context;
        Cursor categoryCursor = StoreDatabase.instance.getCategories();
        if (categoryCursor == null || categoryCursor.getCount() == 0) {
            // Network access is only attempted from a background thread. On the main thread the
            // fetch is skipped and the table is simply queried again.
            if (!Looper.getMainLooper().getThread().equals(Thread.currentThread()))
                fetchCategories(context);
            // The first cursor is closed before it is replaced, since it is not returned.
            if (categoryCursor != null)
                categoryCursor.close();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            // The second query picks up any rows that fetchCategories saved. The list that
            // fetchCategories returns is not used here.
            categoryCursor = StoreDatabase.instance.getCategories();
        }
        return categoryCursor;
    }

    /**
     * Downloads the provided category's largeCdn icon and returns its absolute path. If the category icon is not already available in cache, it is downloaded synchronously.
     * @param context context to get cache directory
     * @param categoryId the id of category
     * @return category's large icon absolute path
     */
    public static String getCategoryIconPath(Context context, String categoryId) {
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(context);
        }
        StoreDatabase.instance.context = context;
        Cursor cursor = StoreDatabase.instance.getWritableDatabase().query("categories",
                new String[] {"category_icon_url"}, "category_id = ?",
                new String[] {String.valueOf(categoryId)}, null, null, null);
        // Stays null when the category id has no row, so the caller gets null rather than a path.
        String image = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                final String url = cursor.getString(cursor.getColumnIndex("category_icon_url"));
                // The file name is the last path segment of the URL with any query string cut off.
                // For example, a URL ending in /icons/games.png?v=3 gives
                // largeImagesDir/games.png.
                image = CacheDirectories.largeImagesDir + "/"
                        + url.split("/")[url.split("/").length - 1].split("\\?")[0];
                File imgFile = new File(image);
                // An existing file counts as a cache hit, and no request is made.
                if (!imgFile.exists()) {
                    try {
                        InputStream iconInputStream = Network.openStream(context, url);
                        // Creates the cache directory before writing. If the stream is null, no
                        // file is written, but the path is still returned.
                        imgFile.getParentFile().mkdirs();
                        if (iconInputStream != null) {
                            AppUtils.decodeAndSave(iconInputStream, image);
                        }
                    } catch (IOException | Network.NoInternetException e) {
                        e.printStackTrace();
                    }
                }
                // An empty file is removed, so the next call sees it as missing and downloads it
                // again.
                if (imgFile != null && imgFile.exists() && imgFile.length() == 0) {
                    imgFile.delete();
                }
            }
            cursor.close();
        }
        return image;
    }

    /**
     * Downloads the provided category's smallCdn icon and returns its absolute path. If the category icon is not already available in cache, it is downloaded synchronously.
     * @param context context to get cache directory
     * @param categoryId the id of category
     * @return category's smallCdn icon absolute path
     */
    public static String getCategorySmallIconPath(Context context, String categoryId) {
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(context);
        }
        StoreDatabase.instance.context = context;
        Cursor cursor = StoreDatabase.instance.getWritableDatabase().query("categories",
                new String[] {"category_small_icon_url"}, "category_id = ?",
                new String[] {String.valueOf(categoryId)}, null, null, null);
        String image = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                final String url = cursor.getString(cursor.getColumnIndex("category_small_icon_url"));
                // Uses the same naming rule as the large icon, but reads the small icon URL column
                // and builds the path under smallImagesDir.
                image = CacheDirectories.smallImagesDir + "/"
                        + url.split("/")[url.split("/").length - 1].split("\\?")[0];
                File imgFile = new File(image);
                if (!imgFile.exists()) {
                    try {
                        InputStream iconInputStream = Network.openStream(context, url);
                        imgFile.getParentFile().mkdirs();
                        if (iconInputStream != null) {
                            AppUtils.decodeAndSave(iconInputStream, image);
                        }
                    } catch (IOException | Network.NoInternetException e) {
                        e.printStackTrace();
                    }
                }
                if (imgFile != null && imgFile.exists() && imgFile.length() == 0) {
                    imgFile.delete();
                }
            }
            cursor.close();
        }
        return image;
    }

    /**
     * Downloads the list of categories from the cloud synchronously and returns it.
     * @param context context to access network
     * @return list of categories
     */
    private static ArrayList<Category> fetchCategories(final Context context) {
        String response;
        ArrayList<Category> categories = new ArrayList<>();
        try {
            ContentValues validatedParams = new ContentValues();
            // Requests the category list with API version 3.0.0 and no query parameters. On any
            // network or parse failure the error is printed, and an empty or partly filled list is
            // returned without being saved.
            response = Network.getWithVersion(context, "https://api.store.example/apps/categories", validatedParams, "3.0.0").toString();
            JSONObject responseJson = new JSONObject(response);
            // A response that carries a "code" key is treated as an error, and nothing is parsed
            // or saved.
            final boolean errorOccurred = responseJson.has("code");
            if (!errorOccurred) {
                JSONArray categoryArray = responseJson.getJSONArray("list");
                String largeCdn = responseJson.getJSONObject("metadata").getJSONObject("image_cdn").getString("large");
                String smallCdn = responseJson.getJSONObject("metadata").getJSONObject("image_cdn").getString("small");
                // The device density picks the bucket that replaces the <dpi> placeholder in both
                // CDN templates. For example, 480 dpi matches DENSITY_XXHIGH and gives xxhdpi,
                // while a density with no case, such as 420, falls back to hdpi.
                int screenDensity = context.getResources().getDisplayMetrics().densityDpi;
                String density;
                switch (screenDensity) {
                    case DisplayMetrics.DENSITY_LOW:
                        density = "ldpi";
                        break;
                    case DisplayMetrics.DENSITY_DEFAULT:
                        density = "mdpi";
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        density = "hdpi";
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        density = "xhdpi";
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        density = "xxhdpi";
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        density = "xxxhdpi";
                        break;
                    default:
                        density = "hdpi";
                        break;
                }
                // replace swaps every <dpi> occurrence; a template without the placeholder is used
                // unchanged.
                largeCdn = largeCdn.replace("<dpi>", density);
                smallCdn = smallCdn.replace("<dpi>", density);
                for (int i = 0, length = categoryArray.length(); i < length; i++) {
                    JSONObject categoryJson = categoryArray.getJSONObject(i);
                    // Each Category gets its JSON entry plus both density-resolved CDN templates.
                    Category category = new Category(categoryJson, largeCdn, smallCdn);
                    categories.add(category);
                }
                // The save happens only after the whole list has parsed, so a JSON error partway
                // through the list skips it.
                synchronized (categoriesLock) {
                    if (StoreDatabase.instance == null) {
                        StoreDatabase.instance = new StoreDatabase(context);
                    }
                    StoreDatabase.instance.context = context;
                    StoreDatabase.instance.saveCategories(categories);
                }
            } else {
                String errorMessage = responseJson.getString("message");
            }
        } catch (IOException | JSONException | Network.NoInternetException e) {
            e.printStackTrace();
        }
        return categories;
    }
}
