/*
 * Reads categories from the content provider in a blocking query. It also offers an AsyncTask that
 * runs that query on a worker thread and hands the list back on the main thread through a
 * listener.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.zenreren.playstore.provider.model.Category;

import java.util.ArrayList;

/**
 * The client side of the store's categories: reads them through the provider (which fetches
 * them from the server when its table is empty or expired).
 */
public class CategoryRepository {

    public final Context context;

    public CategoryRepository(Context context) {
        this.context = context;
    }

    /** The categories, in the provider's order; empty when there are none. Not on the main thread. */
    public ArrayList<Category> loadCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        // Null projection, selection and sort order ask for all columns and rows in the provider's
        // default order. The call blocks until the provider answers.
        Cursor cursor = context.getContentResolver().query(StoreContract.ProviderUris.categoriesUri, null, null, null, null);
        // A null cursor yields the empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row becomes one Category, read from the cursor's current position.
                categories.add(new Category(cursor));
            }
            cursor.close();
        }
        return categories;
    }

    public interface OnCategoriesLoadedListener {
        void onCategoriesLoaded(ArrayList<Category> categories);
    }

    /** Loads the categories off the main thread and hands them to the listener on it. */
    public static class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList<Category>> {

        private final CategoryRepository repository;
        private final OnCategoriesLoadedListener listener;

        public LoadCategoriesTask(CategoryRepository repository, OnCategoriesLoadedListener listener) {
            this.repository = repository;
            this.listener = listener;
        }

        @Override
        protected ArrayList<Category> doInBackground(Void... params) {
            return repository.loadCategories();
        }

        @Override
        protected void onPostExecute(ArrayList<Category> categories) {
            // Runs on the main thread. The listener is called even when the list is empty.
            listener.onCategoriesLoaded(categories);
        }
    }
}
