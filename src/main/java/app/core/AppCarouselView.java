/*
 * Shows a titled grid of apps with a "more" button; each row has an install button and opens the
 * app's details when tapped. The host screen supplies the download service and gets the listener
 * from getDownloadListener. On each progress report the listener finds the row tagged with that
 * app's id and redraws its button and status from the data loader. The apps list is shared with
 * the adapter and refilled in place by setApplications, and refreshAdapter rebuilds the adapter
 * and decides whether "more" shows. Detaching from the window drops the adapter, which stops later
 * row updates, and cancels pending tasks.
 */
package app.core;

import com.bumptech.glide.Glide;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.view.AppDetailsActivity;

import java.util.ArrayList;
import java.util.List;


public final class AppCarouselView extends FrameLayout
        implements DownloadListenerProvider
{

    /**
     * Smallest number of apps for which the "more" button is shown.
     */
    private final int maxItems = 6;
    private TextView titleView;
    private Button moreButton;
    BaseDownloadActivity hostActivity;
    public String title;
    private ArrayList<ApplicationDetails> applications;
    ButtonStateUpdater installHelper;
    /**
     * Opened by the "more" button. Row clicks also log its source, source_type and sub_source_type
     * extras and pass some of them on. When it is null, the "more" button stays hidden.
     */
    Intent sourceIntent;
    AppListAdapter adapter;
    /**
     * Each task here is cancelled, with interruption, and the list is cleared when the view leaves
     * the window.
     */
    private List<AsyncTask> pendingTasks = new ArrayList();
    NonScrollableGrid listView;
    public DownloadService.DownloadListener downloadListener = new DownloadService.DownloadListener() {

        @Override
        public final void onDownloadProgress(ApplicationIdentity appIdentity, int state, float progress, long eta)
        {
            // adapter is null after detaching, so progress that arrives then changes nothing.
            if(adapter != null)
            {
                // getView tags each row's details container with the app id. An app with no row in
                // the grid is not found and is skipped.
                View item = listView.findViewWithTag(appIdentity.getItemId());
                if(item != null)
                {
                    TextView actionLabel = (TextView)item.findViewById(R.id.btn_status);
                    TextView statusText = (TextView)item.findViewById(R.id.item_list_app_update_price);
                    // The row's state is read through dataLoader, not from the adapter's copy of the
                    // details.
                    ApplicationDetails appDetails = dataLoader.findDetails(appIdentity);
                    installHelper.updateButtons(actionLabel, statusText, appDetails);
                }
            }
        }
    };
    private View.OnClickListener moreClickListener;
    AppDataLoader dataLoader;

    public AppCarouselView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        moreClickListener = new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                // Tapping "more" needs sourceIntent. The button is visible only when sourceIntent
                // is set, so an invisible button takes no taps.
                StoreEventTracker.getInstance(hostActivity.getApplicationContext());
                StoreEventTracker.logMoreClick(sourceIntent.getStringExtra("source"), sourceIntent.getStringExtra("source_type"),
                        sourceIntent.getStringExtra("sub_source_type"));
                getContext().startActivity(sourceIntent);
            }
        };
        // Inflated from a layout, the view is hosted by the screen it is inflated in and starts
        // with no apps; setApplications fills it.
        hostActivity = (BaseDownloadActivity) context;
        applications = new ArrayList<ApplicationDetails>();
        initViews();
    }

    /**
     * Builds a carousel directly with its title, apps and "more" target. The given list is kept as
     * it is, not copied, and later setApplications calls refill this same list.
     */
    public AppCarouselView(BaseDownloadActivity baseDownloadActivity, String title, ArrayList<ApplicationDetails> applications, Intent intent)
    {
        super(baseDownloadActivity);
        moreClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view)
            {
                StoreEventTracker.getInstance(hostActivity.getApplicationContext());
                StoreEventTracker.logMoreClick(sourceIntent.getStringExtra("source"), sourceIntent.getStringExtra("source_type"),
                        sourceIntent.getStringExtra("sub_source_type"));
                getContext().startActivity(sourceIntent);
            }
        };
        hostActivity = baseDownloadActivity;
        this.title = title;
        this.applications = applications;
        sourceIntent = intent;
        initViews();
    }

    public AppCarouselView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AppCarouselView(Context context)
    {
        this(context, null);
    }

    /**
     * Inflates the layout into this view before any child is looked up. The title set here is
     * whatever the constructor stored, which is null for an inflated view.
     */
    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.apps_list, this, true);
        setBackgroundColor(0xfff2f2f2);
        installHelper = new ButtonStateUpdater(hostActivity);
        dataLoader = new AppDataLoader(hostActivity.getApplicationContext());
        titleView = (TextView)findViewById(R.id.title);
        moreButton = (Button)findViewById(R.id.more);
        listView = (NonScrollableGrid)findViewById(R.id.apps_list);
        titleView.setText(title);
        moreButton.setOnClickListener(moreClickListener);

        refreshAdapter();
    }

    private void refreshAdapter()
    {
        // The adapter wraps the same list object as applications, so refilling it in
        // setApplications changes what the grid shows.
        adapter = new AppListAdapter(hostActivity, applications, sourceIntent);
        setAdapter(adapter);

        // Uses INVISIBLE, so the button keeps its space. A later list that qualifies shows it
        // again.
        if(applications.size() < maxItems
            || applications.get(0).getItemId() == null
                || sourceIntent == null)
        {
            // The size is checked first, so an empty list hides the button without reading its
            // first app. Five apps hide it; six, with an id on the first app and a source intent
            // set, show it.
            moreButton.setVisibility(View.INVISIBLE);
        }else
        {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setApplications(ArrayList<ApplicationDetails> appDetails)
    {
        // The list is refilled in place from a copy, so passing this same list keeps its apps.
        ArrayList<ApplicationDetails> given = new ArrayList<ApplicationDetails>(appDetails);
        applications.clear();
        applications.addAll(given);
        refreshAdapter();
    }

    /**
     * Sets only the grid's adapter. The adapter field, which the download listener checks, stays
     * as it was.
     */
    public final void setAdapter(BaseAdapter baseadapter)
    {
        listView.setAdapter(baseadapter);
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        // The grid's adapter and the field are cleared first, so later download callbacks stop at
        // the null check.
        listView.setAdapter(null);
        adapter = null;
        for(AsyncTask task : pendingTasks)
        {
            task.cancel(true);
        }

        pendingTasks.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected final void onMeasure(int w, int h)
    {
        super.onMeasure(w, h);
        CrashLogger.prepare();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionevent)
    {
        return super.onInterceptTouchEvent(motionevent);
    }

    @Override
    public final DownloadService.DownloadListener getDownloadListener()
    {
        return downloadListener;
    }

    /**
     * Builds one grid row per app and recycles row views through an ItemViewHolder, which also
     * handles the row's clicks.
     */
    public final class AppListAdapter extends ArrayAdapter<ApplicationDetails>
    {
        BaseDownloadActivity activity;
        Intent sourceIntent;
        private ButtonStateUpdater buttonHelper;

        public AppListAdapter(BaseDownloadActivity activity, List<ApplicationDetails> apps, Intent sourceIntent)
        {
            // Passes 0 as the layout resource, because getView inflates each row itself.
            super(activity, 0, apps);
            this.activity = activity;
            // Without a source intent the rows log and pass on no source fields.
            this.sourceIntent = sourceIntent != null ? sourceIntent : new Intent();
            buttonHelper = new ButtonStateUpdater(activity);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            View itemView;
            ItemViewHolder viewHolder;
            ApplicationDetails app;

            itemView = convertView;
            // Holders are created only for new row views. A reused view keeps its holder, which
            // takes the position it now shows.
            if(convertView == null)
            {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.application_list_item, parent, false);
                viewHolder = new ItemViewHolder(position, itemView);
                itemView.setTag(viewHolder);
            }else
            {
                viewHolder = (ItemViewHolder)itemView.getTag();
                viewHolder.position = position;
            }
            app = getItem(position);

            // The download listener finds this row's views through this tag.
            viewHolder.detailsContainer.setTag(app.getItemId());

            viewHolder.nameView.setText(app.getItemName());

            // Paid apps show the rupee sign and the price; free apps show the free-install text.
            if(app.isPaid())
            {
                StringBuilder sb = new StringBuilder();
                sb.append("\u20B9 ");
                sb.append(app.getPrice());
                viewHolder.priceView.setText(sb.toString());
            }else
            {
                viewHolder.priceView.setText(R.string.install_free);
            }

            // The icon loads only while the host screen is still running. Otherwise the row keeps
            // whatever image the view already had.
            if(activity != null && !activity.isFinishing())
            {
                ImageView iconView = viewHolder.iconView;

                Glide.with(getContext()).from(Uri.class)
                        .load(Uri.parse(app.getItemIconUrl()))
                        .placeholder(2131231014)
                        .into(iconView);
            }

            // Apps without an id get grey button text. Their rows also get no click listeners, also
            // when a reused row showed an app with an id before.
            if(app.getItemId() == null)
            {
                viewHolder.installButton.setTextColor(0xff888888);
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
                viewHolder.installButton.setOnClickListener(null);
                viewHolder.installButton.setClickable(false);
            }else
            {
                // Apps with an id get blue text, and the holder listens for clicks on both the row
                // and its button.
                viewHolder.installButton.setTextColor(0xff3481e4);
                itemView.setOnClickListener(viewHolder);
                viewHolder.installButton.setOnClickListener(viewHolder);
            }

            // Runs for every row, including rows without an id, so their button text still follows
            // the app's state.
            buttonHelper.updateButtons(viewHolder.installButton, viewHolder.statusView, app);

            return itemView;
        }



        /**
         * Keeps a row's views and its current position. As the click listener, it tells the
         * install button apart from the rest of the row by comparing the clicked view.
         */
        final class ItemViewHolder
            implements View.OnClickListener
        {

            View detailsContainer;
            ImageView iconView;
            private AppListAdapter outer;
            private int position;
            TextView nameView;
            TextView priceView;
            private View view;
            TextView statusView;
            TextView installButton;

            @Override
            public final void onClick(View v)
            {
                Intent intent;

                Context context = outer.activity.getApplicationContext();
                // An install tap disables the button, logs the tap and starts the download, then
                // starts a purchase step if a session is found, and returns.
                if(v.equals(installButton))
                {
                    installButton.setEnabled(false);

                    if(!AppUtils.isSystemApp(context) && !AppUtils.isUnknownSourcesEnabled(context))
                    {
                        AppUtils.showUnknownSourcesDialog(outer.activity);
                    }

                    // The source fields come from the adapter's intent; they are null when the
                    // carousel was given none.
                    StoreEventTracker.getInstance(context.getApplicationContext()).logInstall(
                            new ApplicationIdentity(outer.getItem(position)), outer.sourceIntent.getStringExtra("source"),
                            outer.sourceIntent.getStringExtra("source_type"), outer.sourceIntent.getStringExtra("sub_source_type"),
                            "query_not_defined", position);
                    outer.activity.getDownloadService().startDownload(new ApplicationIdentity(outer.getItem(position)),
                            new ContentValues());

                    DownloadSessionStore.getInstance(context);
                    DownloadSessionStore.SessionRecord sessionRecord = DownloadSessionStore.findSession(new ApplicationIdentity(outer.getItem(position)));

                    if(sessionRecord != null)
                    {
                        ProcurementHelper.startProcurement(context,
                                new ApplicationIdentity(outer.getItem(position)), "install_clicked", sessionRecord);
                    }
                    return;
                }

                // A row tap creates one new usage session id, which ties the logged event to the
                // details screen that opens.
                String usageSessionId = DeviceIdGenerator.createUniqueId(context);

                StoreEventTracker.getInstance(context);

                ApplicationIdentity identity = new ApplicationIdentity(outer.getItem(position));
                String src = outer.sourceIntent.getStringExtra("source");
                String sourceType = outer.sourceIntent.getStringExtra("source_type");
                String subSourceType = outer.sourceIntent.getStringExtra("sub_source_type");
                StoreEventTracker.logAppDetailsOpened(identity, src, sourceType, subSourceType, "query_not_defined", position, usageSessionId);

                intent = new Intent(outer.getContext(), AppDetailsActivity.class);
                intent.putExtra("com.zenreren.playstore.ITEM_ID", outer.getItem(position).getItemId());
                intent.putExtra("com.zenreren.playstore.APP_SOURCE", outer.getItem(position).getSource());
                intent.putExtra("com.zenreren.playstore.USAGE_SESSION_ID", usageSessionId);
                // The details screen gets "browse" as the fixed source, while source_type and
                // sub_source_type come from the carousel's intent.
                intent.putExtra("from_app_bazaar", true);
                intent.putExtra("source", "browse");
                intent.putExtra("source_type", outer.sourceIntent.getStringExtra("source_type"));
                intent.putExtra("sub_source_type", outer.sourceIntent.getStringExtra("sub_source_type"));

                outer.getContext().startActivity(intent);
            }

            public ItemViewHolder(int index, View view)
            {
                // Keeps the adapter so clicks can read its items, activity and source intent.
                outer = AppListAdapter.this;

                position = index;
                this.view = view;
                detailsContainer = view.findViewById(R.id.item_list);
                iconView = (ImageView)view.findViewById(R.id.item_list_icon);
                nameView = (TextView)view.findViewById(R.id.item_list_app_name);
                priceView = (TextView)view.findViewById(R.id.item_list_app_price_text);
                installButton = (TextView)view.findViewById(R.id.btn_status);
                statusView = (TextView)view.findViewById(R.id.item_list_app_update_price);

                // Decided from the app at the creation index; getView decides again for each app a
                // reused row shows.
                if(getItem(index).getItemId() != null)
                {
                    view.setOnClickListener(this);
                    installButton.setOnClickListener(this);
                }
            }
        }



    }

}
