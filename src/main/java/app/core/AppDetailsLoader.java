/*
 * Looks up application details for a set of identities and stores them. The item ids are posted in
 * one JSON request to the details endpoint, and a reply without a "code" key goes to the inherited
 * parseDetails with the result list. Identities whose source starts with "aptoide" are then each
 * fetched through ServiceStarter while that source is enabled, and any results are appended. The
 * combined list is saved in the shared StoreDatabase and returned. A network or JSON failure is
 * only logged: nothing is saved, and the list comes back as it stood when the failure happened,
 * possibly empty.
 */
package app.core;

import android.content.Context;

import cm.aptoide.pt.aptoidesdk.entities.App;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppDetailsLoader extends AppFeedLoader {
    public static ArrayList<ApplicationDetails> loadDetails(Context context, ApplicationIdentity[] identities) {
        ArrayList<ApplicationDetails> details = new ArrayList<>();
        JSONObject request = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            for (ApplicationIdentity ai : identities) {
                // Ids go into the array in the same order as the identities array, one entry per
                // identity, duplicates included.
                ids.put(ai.getItemId());
            }
            request.put("ids", ids);
            JSONObject response = new JSONObject(Network.postJson(context, "https://api.market.example" + "/apps/details", request).toString());
            // A "code" key marks an error reply, so parseDetails is skipped and the list gains
            // nothing from the endpoint.
            if (!response.has("code")) {
                parseDetails(details, response);
            } else {
                response.getString("message");
            }

            for (ApplicationIdentity id : identities) {
                // This check runs once per identity, so a disabled setting skips every identity,
                // not just the first.
                if (!id.getSource().startsWith("aptoide") || !ConfigManager.isAptoideEnabled(context)) continue;
                App app = ServiceStarter.fetchApp(context, id);
                if (app != null) {
                    details.add(new ApplicationDetails(app));
                }
            }

            // The singleton is created on first use, and its context is set again to the caller's
            // context before each save.
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            StoreDatabase.instance.saveAllApplicationDetails(details);
        } catch (IOException | JSONException | Network.NoInternetException e) {
            e.printStackTrace();
        }
        return details;
    }

}
