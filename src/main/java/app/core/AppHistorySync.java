package app.core;

import android.content.ContentValues;
import android.content.Context;

import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AppHistorySync can be used to access history of apps installed from the AppStore.
 */
public final class AppHistorySync extends AppFeedLoader {
    private static String historyPath = "device/apps/history";

    /**
     * Fetches the history of apps installed from the store in the account and saves the
     * package names locally. The request is made synchronously.
     * @param context context to fetch history
     * @return operation success status
     */
    public static boolean syncHistory(Context context) {

        ArrayList<String> pkgNames = new ArrayList<>();

        ContentValues params = new ContentValues();

        String response;
        try {
            // The request carries no parameters; the history is tied to the account that Network
            // sends.
            response = Network.get(context, "https://api.store.example/" + historyPath, params).toString();
            JSONObject jsonObject = new JSONObject(response);

            JSONArray listArray = jsonObject.getJSONArray("list");
            int length = listArray.length();
            for (int i = 0; i < length; i++) {
                String pkg = listArray.getString(i);
                pkgNames.add(pkg);
            }
            // An empty list counts as failure and leaves the stored history untouched. An account
            // with no install history therefore always gets false.
            if (pkgNames.size() > 0) {
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                StoreDatabase.instance.saveHadInstalledPackages(pkgNames);
                return true;
            }
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
