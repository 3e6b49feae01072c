/*
 * Shows a list of store apps in a RecyclerView, with one row per app and a spinner row wherever
 * the list holds null. Binding fills each app row's name, developer, size, icon, price and install
 * button from an ApplicationDetails. Tapping the row opens the details screen; tapping the install
 * button or action area logs an install and starts a download through the activity's download
 * service. The public tracking fields (source, sourceType, subSourceType, searchQuery) are read on
 * each tap, so callers set them before the user interacts. The adapter also listens for payment
 * results and starts a download when one reports status 3.
 */
package app.core;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.utils.PaymentProcessManager;
import com.zenreren.playstore.view.AppDetailsActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PaymentProcessManager.PaymentResultListener {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_PROGRESS = 1;
    protected final BaseDownloadActivity activity;
    protected AppDataLoader appDataLoader;
    public ArrayList<AsyncTask> runningTasks;
    public String source;
    public String subSourceType;
    public String pageSource;
    public String referrer;
    public String searchQuery;
    public String sourceType;
    /**
     * Backing list for getItems. Every method here reads rows through getItems() rather than this
     * field, so a subclass that overrides getItems changes what is bound, counted and clicked.
     */
    private final ArrayList<ApplicationDetails> apps;
    private final ButtonStateUpdater buttonStateUpdater;
    private PaymentProcessManager.PaymentResultListener paymentListener;
    protected final RecyclerView recyclerView;
    private CategoryRepository categoryRepository;

    public final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * One instance serves both the install button and the action area, so both targets run the
         * same install flow.
         */
        private View.OnClickListener installClickListener = new InstallClickListener();
        private View actionArea;
        ImageView iconView;
        TextView installButton;
        TextView nameView;
        TextView priceView;
        TextView ratingView;
        TextView sizeView;
        TextView developerView;

        class InstallClickListener implements View.OnClickListener {
            InstallClickListener() {
            }

            @Override
            public final void onClick(View v) {
                // Taps are ignored while the button is disabled or not VISIBLE. Disabling it
                // first stops a second tap from starting another download before the button state
                // is refreshed.
                if (AppViewHolder.this.installButton.isEnabled() && AppViewHolder.this.installButton.getVisibility() == View.VISIBLE) {
                    AppViewHolder.this.installButton.setEnabled(false);
                    AppListAdapter appListAdapter = AppListAdapter.this;
                    // The dialog is only shown. The download below still starts whether or not the
                    // setting is on.
                    if (!(AppUtils.isSystemApp(appListAdapter.activity) || AppUtils.isUnknownSourcesEnabled(appListAdapter.activity))) {
                        AppUtils.showUnknownSourcesDialog(appListAdapter.activity);
                    }
                    AppViewHolder appViewHolder = AppViewHolder.this;
                    // The position as currently laid out is used directly as an index into
                    // getItems(), so the list must still hold this row at that index.
                    int adapterPosition = appViewHolder.getLayoutPosition();
                    ApplicationDetails app = appListAdapter.getItems().get(adapterPosition);
                    StoreEventTracker eventTracker2 = StoreEventTracker.getInstance(appListAdapter.activity.getApplicationContext());
                    ApplicationIdentity applicationIdentity = new ApplicationIdentity(app);
                    eventTracker2.logInstall(applicationIdentity, appListAdapter.source, appListAdapter.sourceType, appListAdapter.subSourceType, appListAdapter.searchQuery, appViewHolder.getLayoutPosition());
                    appListAdapter.activity.getDownloadService().startDownload(new ApplicationIdentity(app), new ContentValues());
                    DownloadSessionStore.getInstance(appListAdapter.activity);
                    // The session is looked up after startDownload, so a session created by that
                    // call can be found here.
                    DownloadSessionStore.SessionRecord session = DownloadSessionStore.findSession(new ApplicationIdentity(app));
                    // Procurement runs only when DownloadSessionStore holds a session for this
                    // app. With no session the download still proceeds without it.
                    if (session != null) {
                        ProcurementHelper.startProcurement(appListAdapter.activity, new ApplicationIdentity(app), "install_clicked", session);
                    }
                }
            }
        }

        /**
         * Looks up the row's views by resource id and wires three click targets: the whole row
         * opens details, while the install button and action area share installClickListener.
         */
        public AppViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(2131296605);
            this.developerView = (TextView) view.findViewById(2131296604);
            this.priceView = (TextView) view.findViewById(2131296606);
            this.sizeView = (TextView) view.findViewById(2131296607);
            this.iconView = (ImageView) view.findViewById(2131296422);
            this.installButton = (TextView) view.findViewById(2131296330);
            this.ratingView = (TextView) view.findViewById(2131296608);
            this.actionArea = view.findViewById(2131296438);
            view.setOnClickListener(this);
            this.installButton.setOnClickListener(this.installClickListener);
            this.actionArea.setOnClickListener(this.installClickListener);
        }

        @Override
        public final void onClick(View view) {
            AppListAdapter appListAdapter = AppListAdapter.this;
            int adapterPosition = this.getLayoutPosition();
            ApplicationDetails app = appListAdapter.getItems().get(adapterPosition);
            // A fresh id is made on each tap. It is both logged and passed to the details screen,
            // so both sides carry the same id.
            String usageSessionId = DeviceIdGenerator.createUniqueId(appListAdapter.activity);
            StoreEventTracker.getInstance(appListAdapter.activity.getApplicationContext());
            ApplicationIdentity applicationIdentity = new ApplicationIdentity(app);
            StoreEventTracker.logAppDetailsOpened(applicationIdentity, appListAdapter.source, appListAdapter.sourceType, appListAdapter.subSourceType, appListAdapter.searchQuery, this.getLayoutPosition(), usageSessionId);
            Intent intent = new Intent(appListAdapter.activity, AppDetailsActivity.class);
            intent.putExtra("com.zenreren.playstore.ITEM_ID", app.getItemId());
            intent.putExtra("com.zenreren.playstore.APP_SOURCE", app.getSource());
            intent.putExtra("com.zenreren.playstore.USAGE_SESSION_ID", usageSessionId);
            intent.putExtra("from_app_bazaar", true);
            // The default searchQuery marks a browse list. Any other value, including an empty
            // string, is reported as a search.
            if (appListAdapter.searchQuery.equals("query_not_defined")) {
                intent.putExtra("source", "browse");
            } else {
                intent.putExtra("source", "search");
            }
            intent.putExtra("source_type", appListAdapter.sourceType);
            intent.putExtra("sub_source_type", appListAdapter.subSourceType);
            intent.putExtra("com.zenreren.playstore.SEARCH_QUERY", appListAdapter.searchQuery);
            appListAdapter.activity.startActivity(intent);
        }
    }

    /**
     * Row used for null entries. onBindViewHolder binds nothing to it, so it only shows its
     * ProgressBar.
     */
    final class ProgressViewHolder extends RecyclerView.ViewHolder {
        private AppListAdapter owner;
        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            this.owner = AppListAdapter.this;
            this.progressBar = (ProgressBar) v.findViewById(2131296500);
        }
    }

    /**
     * Registers with PaymentProcessManager as soon as the adapter is built, so payment results
     * reach onPaymentResult.
     */
    public AppListAdapter(BaseDownloadActivity activity, RecyclerView recyclerView) {
        this.apps = new ArrayList();
        this.searchQuery = "query_not_defined";
        this.categoryRepository = null;
        this.runningTasks = new ArrayList();
        this.paymentListener = this;
        PaymentProcessManager.addListener(this.paymentListener);
        this.activity = activity;
        this.recyclerView = recyclerView;
        // RecyclerView only allows stable ids to be switched on before any observer is attached. A
        // newly built adapter has not been set on a RecyclerView yet.
        if (hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        // With stable ids on, RecyclerView matches rows across updates by getItemId, so those ids
        // must stay unique per app.
        setHasStableIds(true);
        this.appDataLoader = new AppDataLoader(activity.getApplicationContext());
        this.categoryRepository = new CategoryRepository(activity);
        this.buttonStateUpdater = new ButtonStateUpdater(activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // getItemViewType returns only 0 or 1, so any type other than 0 gets the progress row.
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(this.activity).inflate(2131427384, parent, false);
            return new AppViewHolder(view);
        }
        view = LayoutInflater.from(this.activity).inflate(2131427413, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            ApplicationDetails app = getItems().get(position);
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            appViewHolder.nameView.setText(app.getItemName());
            appViewHolder.developerView.setText(app.getDeveloper());
            appViewHolder.sizeView.setText(app.getFormattedApkSize());
            // The icon load is skipped while the activity is finishing, and the row keeps whatever
            // image it had.
            if (!(this.activity == null || this.activity.isFinishing())) {
                Glide.with(this.activity).from(Uri.class).load(Uri.parse(app.getItemIconUrl())).placeholder(2131231014).into(appViewHolder.iconView);
            }
            // Prices are compared as strings: "49" is shown as "₹49", while exactly "0" uses the
            // string resource. A value such as "0.00" takes the first branch.
            if (!app.getPrice().equals("0")) {
                appViewHolder.priceView.setText("₹" + app.getPrice());
            } else {
                appViewHolder.priceView.setText(2131558528);
            }
            // The tag joins item id and source with no separator. For example, id "42" and source
            // "abc" give "42abc".
            appViewHolder.itemView.setTag(new StringBuilder().append(app.getItemId()).append(app.getSource()).toString());
            this.buttonStateUpdater.updateButtons(appViewHolder.installButton, appViewHolder.ratingView, app);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Null entries are progress rows. Every non-null entry is an app row.
        if (getItems().get(position) == null) {
            return VIEW_TYPE_PROGRESS;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public final long getItemId(int position) {
        ApplicationDetails item = getItems().get(position);
        // Progress rows get -1. An app with id "1234" gets 1234L. An id that is not a decimal long
        // throws NumberFormatException.
        return item == null ? -1 : Long.parseLong(item.getItemId());
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    /**
     * Null entries in the incoming list are dropped, so this method never adds progress rows.
     */
    public void addItems(ArrayList<ApplicationDetails> incomingItems) {
        Iterator<ApplicationDetails> it = incomingItems.iterator();
        while (it.hasNext()) {
            ApplicationDetails app = it.next();
            if (app != null) {
                getItems().add(app);
            }
        }
        // The whole list is redrawn rather than only the appended range.
        notifyDataSetChanged();
    }

    public ArrayList<ApplicationDetails> getItems() {
        return this.apps;
    }

    @Override
    public final void onPaymentResult(PaymentProcessManager.PaymentProcessingResult result) {
        // Only status 3 triggers a download. The identity is built from the result's item id and a
        // fixed source value.
        if (result.status == 3) {
            this.activity.getDownloadService().startDownload(new ApplicationIdentity(result.itemId, "indus"), new ContentValues());
        }
    }
}
