/*
 * Shows a first-run list of suggested apps for the user to pick from, with a running count, total
 * size and total price, and installs the picked ones through the download service. onViewCreated
 * hides the summary, shows a progress view and binds the service. onAppsLoaded later fills the
 * list, selects every app and enables the buttons. Row checkboxes edit the shared
 * selectedApplications list and call updateSummary. The install button walks all apps, installing
 * and logging the selected ones, then finishes the activity or opens the app list. Remind later
 * and the no-network settings prompt both log an event and end the activity.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class WelcomeFragment extends Fragment
        implements AppDataLoader.AppListCallback,
        View.OnClickListener,
        ServiceConnection
{
    public Button remindLaterButton;
    /**
     * Exposes this fragment as the AppListCallback whose onAppsLoaded fills the list.
     */
    public AppDataLoader.AppListCallback callback = this;
    /**
     * Apps the user has ticked. onAppsLoaded fills it with every app and CheckChangeListener edits
     * it; it drives updateSummary and decides which apps installListener installs.
     */
    List<ApplicationDetails> selectedApplications = new ArrayList<>();
    /**
     * Full list as loaded, in list order; null until onAppsLoaded runs.
     */
    ArrayList<ApplicationDetails> applications;
    /**
     * Set when the service binds and cleared on disconnect or destroy.
     */
    protected DownloadService downloadService;
    private TextView countText;
    private TextView priceText;
    private TextView sizeText;
    private View priceLabelView;
    private View sizeLabelView;
    private ListView listView;
    private Button nextButton;
    private View progressView;
    /**
     * Activity captured in onActivityCreated; used for the adapter and for resetting the
     * remind-later number.
     */
    private Context context;
    /**
     * Routes remind-later clicks to this fragment's onClick.
     */
    private View.OnClickListener remindLaterListener = this;

    /**
     * {@link OnClickListener} that installs selected apps and starts the main app
     */
    private View.OnClickListener installListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // For three loaded apps with the first and third ticked, apps becomes the three ids
            // each followed by a comma, and buttonsPressed becomes "1,0,1,". rank ends up holding
            // the last app's rank.
            String buttonsPressed = "";
            String apps = "";
            String rank = "";

            // Acting on the wizard cancels any pending reminder before anything is installed.
            WelcomeWizardHelper.cancelWizardReminder(getActivity());

            // for all listed applications
            for(ApplicationDetails details : applications)
            {
                apps = apps + details.getItemId() + ",";
                rank = details.getRank();

                /* record event */
                if(selectedApplications.contains(details))
                {
                    buttonsPressed = buttonsPressed + "1,";
                    // Each ticked app is queued with the service, logged and sent to procurement.
                    // The procurement flag is true when rank equals "online" ignoring case.
                    downloadService.install(new ApplicationIdentity(details), new ContentValues());
                    // log install event
                    StoreEventTracker.getInstance(getActivity().getApplicationContext()).logInstall(new ApplicationIdentity(details), "welcome_screen", "welcome_screen",
                                                 String.valueOf(WelcomeWizardHelper.getRemindLaterNumber(getActivity()) + 1),
                                                 "query_not_defined", -1);

                    ProcurementHelper.startProcurementWithFlag(getActivity().getApplicationContext(),
                                                               new ApplicationIdentity(details),
                                                               "install_clicked",
                                                               rank.equalsIgnoreCase("online"),
                                                               DownloadSessionStore.getInstance(getActivity()).findSession
                                                                       (new ApplicationIdentity(details)));
                }
                else
                {
                    buttonsPressed = buttonsPressed + "0,";
                }

            }

            // The summary event reports "offline" only on an exact, case-sensitive match with the
            // last rank; any other value is sent as "online".
            StoreEventTracker.getInstance(getActivity().getApplicationContext()).logActionEvent("downloadNow", rank.equals("offline") ? rank : "online", apps, buttonsPressed, "welcome_screen");

            // When opened through the wizard action the activity just closes. Otherwise it opens
            // AppListActivity if a network is connected, or asks the user to open settings.
            if("com.zenreren.playstore.OPEN_WELCOME_WIZARD".equals(getActivity().getIntent().getAction()))
            {
                getActivity().finish();
            }
            else if(AppUtils.isNetworkConnected(getActivity()) == true){

                Intent appsIntent = new Intent(getActivity(),AppListActivity.class);
                startActivity(appsIntent);
                getActivity().finish();
            }
            else{
                new AlertDialog.Builder(getActivity()).setMessage(com.zenreren.playstore.R.string.dialog_no_net).setPositiveButton(cm.aptoide.pt.model.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        StoreEventTracker.getInstance(getActivity().getApplicationContext()).logConnectionPrompt("YES", String.valueOf(WelcomeWizardHelper.getRemindLaterNumber(getActivity()) + 1));
                        // Request code 204 is matched in onActivityResult, which logs the network
                        // state on return and closes the activity.
                        startActivityForResult( new Intent( Settings.ACTION_SETTINGS ), 204 );

                    }
                }).setNegativeButton(cm.aptoide.pt.model.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StoreEventTracker.getInstance(getActivity().getApplicationContext()).logConnectionPrompt("NO", String.valueOf(WelcomeWizardHelper.getRemindLaterNumber(getActivity()) + 1));
                        dialog.cancel();
                        // Declining closes the activity without opening the app list.
                        getActivity().finish();

                    }
                }).create().show();
            }

        }
    };
	private ServiceConnection connection = this;

    /**
     * It adds the complete size and price of only the selected apps
     */
    private void updateSummary()
    {
        // Sizes and prices are stored as strings and summed as longs, and a value that is not a
        // plain integer makes Long.parseLong throw. For example, selected sizes "1000" and "2500"
        // reach the formatter as "3500".
        long sizeBytes = 0;
        for(ApplicationDetails details : selectedApplications) {
            sizeBytes += Long.parseLong(details.getApkSize());
        }
        sizeText.setText(ApplicationDetails.getFormattedSize(String.valueOf(sizeBytes)));

        long price = 0;
        for(ApplicationDetails details : selectedApplications) {
            price += Long.parseLong(details.getPrice());
        }

        // A total of zero shows the free label instead of a number.
        if(price > 0) {
            priceText.setText(getString(com.zenreren.playstore.R.string.view_txt_rs) + price);
        }
        else {
            priceText.setText(com.zenreren.playstore.R.string.offline_free);
        }

        // With nothing ticked the totals are hidden and the install button is disabled, so an
        // empty selection cannot be submitted.
        if(selectedApplications.size() > 0)
        {
            priceLabelView.setVisibility(View.VISIBLE);
            sizeLabelView.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);;
            priceText.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
        }
        else
        {
            priceLabelView.setVisibility(View.GONE);
            sizeLabelView.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);;
            priceText.setVisibility(View.GONE);
            nextButton.setEnabled(false);
        }

        // Example: 2 of 5 apps ticked gives "2 / 5" followed by the apps label.
        countText.setText(String.format(Locale.getDefault(), "%d / %d %s",
                selectedApplications.size(),
                applications.size(),
                getString(com.zenreren.playstore.R.string.apps)));
    }

	@Override
	public final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle)
	{
		return inflater.inflate(com.zenreren.playstore.R.layout.fragment_welcome, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle bundle)
	{
		super.onViewCreated(view, bundle);

        /* get views */
        progressView = view.findViewById(com.zenreren.playstore.R.id.progress);
        countText = (TextView) view.findViewById(com.zenreren.playstore.R.id.text_count);
        sizeText = (TextView) view.findViewById(com.zenreren.playstore.R.id.text_size);
        priceText = (TextView) view.findViewById(com.zenreren.playstore.R.id.text_price);
        priceLabelView = view.findViewById(com.zenreren.playstore.R.id.label_price);
        sizeLabelView = view.findViewById(com.zenreren.playstore.R.id.label_size);

        listView = (ListView) view.findViewById(com.zenreren.playstore.R.id.list);
        nextButton = (Button) view.findViewById(com.zenreren.playstore.R.id.button_install);
		remindLaterButton = (Button) view.findViewById(com.zenreren.playstore.R.id.button_remind);

        /* disable install button until app install list has been retrieved */
        nextButton.setEnabled(false);
        // Both buttons stay disabled until onAppsLoaded succeeds, and their handlers read
        // applications.
        remindLaterButton.setEnabled(false);

        /* hide data */
        countText.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the layout space reserved until onAppsLoaded reveals these views.
        priceText.setVisibility(View.INVISIBLE);
        sizeText.setVisibility(View.INVISIBLE);
        priceLabelView.setVisibility(View.INVISIBLE);
        sizeLabelView.setVisibility(View.INVISIBLE);

        /* show progress view */
		progressView.setVisibility(View.VISIBLE);

        /* bind download service */
        getActivity().bindService(new Intent(getActivity(), DownloadService.class), connection, Context.BIND_AUTO_CREATE);

        // Listeners are attached after the bind request; installListener uses downloadService,
        // which the binding sets, to queue each ticked app.
        nextButton.setOnClickListener(installListener);
		remindLaterButton.setOnClickListener(remindLaterListener);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode , Intent data) {
		
		 // Handles only the settings round trip started from the no-network dialog. Wi-Fi enabled
		 // and an active mobile network are checked independently, so both events can be logged,
		 // and the activity closes either way.
		 if(requestCode == 204)
		 {
			 
			 WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(
		                Context.WIFI_SERVICE);
		        if (wifiManager.isWifiEnabled()) {
		        	StoreEventTracker.getInstance(getActivity().getApplicationContext()).logNetworkOn("welcome_screen", "onWifi-data");
		        }
		        
		    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		    if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		    	
		    	StoreEventTracker.getInstance(getActivity().getApplicationContext()).logNetworkOn("welcome_screen", "onMobile-data");
		   }
		    
		    getActivity().finish();
		 }
	}

	@Override
	public final void onActivityCreated(Bundle bundle)
	{
		// Stored before the superclass call; onAppsLoaded uses it for the adapter and on its error
		// path.
		context = getActivity();
		
		super.onActivityCreated(bundle);
	}

    @Override
    public final void onDestroy() {

        try {
            // unbindService throws if the binding is gone; the error is logged so destroy still
            // completes.
            getActivity().unbindService(connection);
        }
        catch(Exception e){ViewUtils.logError();}

        downloadService = null;

        super.onDestroy();
    }

	@Override
	public final void onAppsLoaded(ArrayList<ApplicationDetails> apps, int status) {

        // Any exception while showing the list, including get(0) on an empty list, skips the
        // remaining steps and resets the remind-later number instead. The buttons then stay
        // disabled.
        try {
            /* store app install list */
            applications = apps;

            /* list installed apps in UI */
            listView.setAdapter(new AppAdapter(context, apps));

            /* hide progress view as we no longer need to wait */
            progressView.setVisibility(View.GONE);

            /* all apps are selected by default */
            selectedApplications.addAll(applications);

            // log show event
            StoreEventTracker.getInstance(getActivity().getApplicationContext()).logShown("welcome_screen", String.valueOf(WelcomeWizardHelper.getRemindLaterNumber(getActivity()) + 1),
                                       selectedApplications.get(0).getRank().equals("offline") ? "offline" : "online");

            /* update summary details */
            updateSummary();

            /* show data */
            countText.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
            priceLabelView.setVisibility(View.VISIBLE);
            sizeLabelView.setVisibility(View.VISIBLE);

            /* enable install and remind later buttons */
            nextButton.setEnabled(true);
            remindLaterButton.setEnabled(true);
        }
        catch(Exception e){

            WelcomeWizardHelper.resetRemindLaterNumber(context);
        }
	}

	@Override
	public final void onClick(View v) {

            // Logs with the first app's rank, then schedules a reminder through
            // WelcomeWizardHelper and closes the activity.
            StoreEventTracker.getInstance(getActivity().getApplicationContext()).logActionEvent("remindLaterPressed", applications.get(0).getRank().equals("offline") ? "offline" : "online",
                                             "", "", "welcome_screen");

            WelcomeWizardHelper.remindLater(getActivity());
            getActivity().finish();

	}

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to DownloadService.ServiceBinder to obtain the service that
        // installListener installs through.
        downloadService = ((DownloadService.ServiceBinder)service).getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        downloadService = null;
    }

    /**
     * Bridges applications to {@link ListView}
     */
    final class AppAdapter extends ArrayAdapter<ApplicationDetails> {

        /**
         * Backed by the apps list passed in; the resource id is 0 because getView inflates its own
         * rows.
         */
        public AppAdapter(Context context, List<ApplicationDetails> apps) {
            super(context, 0, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a new row gets a ViewHolder stored in its tag, and a reused row
            // has its holder read back.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(com.zenreren.playstore.R.layout.listitem_app, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ApplicationDetails app = getItem(position);

            // Icons load only while the activity is alive and not finishing. Online they come from
            // the app's icon URL; offline from an asset under icons/ named after the package with
            // a .png suffix.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (AppUtils.isNetworkConnected(getActivity()) == true) {
                    RequestManager imageLoad = Glide.with(getActivity());
                    String iconUrl = app.getItemIconUrl();
                    imageLoad.from(String.class).load(iconUrl).centerCrop().into(holder.iconView);
                }
                else
                {
                    RequestManager imageLoad = Glide.with(getActivity());
                    String iconUrl = "file:///android_asset/icons/" + app.getPackageName() + ".png";
                    imageLoad.from(String.class).load(iconUrl).centerCrop().into(holder.iconView);
                }
            }

            holder.nameText.setText(app.getItemName());
			holder.descriptionText.setText(app.getShortDescription());
            holder.sizeText.setText(app.getFormattedApkSize());

            // Price is compared as a string, so only exactly "0" shows the free label; any other
            // value is shown after a fixed prefix character.
            if(!app.getPrice().equals("0")) {
                getActivity();
                holder.priceText.setText("\u20b9" + app.getPrice());
            }
            else
                holder.priceText.setText(com.zenreren.playstore.R.string.free);

            // remove listener before setting check state to prevent loop
            holder.checkBox.setOnCheckedChangeListener(null);
            // Detaching first matters on recycled rows: otherwise setChecked would fire the
            // listener bound to the row's previous position and change the selection for a
            // different app.
            holder.checkBox.setChecked(selectedApplications.contains(app));
            holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(position));

            return convertView;
        }

        /**
         * Lets the nested classes reach the fragment's selection list and updateSummary.
         */
        final WelcomeFragment getWelcomeFragment() {
            return WelcomeFragment.this;
        }

        /**
         * Holds views for an app in the appestore
         */
        final class ViewHolder implements View.OnClickListener {

            private View itemView;

            TextView nameText;
			TextView descriptionText;
            TextView sizeText;
            TextView priceText;


            CheckBox checkBox;
            ImageView iconView;
            private AppAdapter adapter;

            /**
             * A click anywhere on the row is forwarded to the checkbox by onClick, so row and
             * checkbox toggles take the same path through CheckChangeListener.
             */
            public ViewHolder(View view) {

                adapter = AppAdapter.this;

                itemView = view;

                checkBox = (CheckBox) view.findViewById(com.zenreren.playstore.R.id.checkbox);
                iconView = (ImageView) view.findViewById(com.zenreren.playstore.R.id.icon);
                nameText = (TextView) view.findViewById(com.zenreren.playstore.R.id.text_name);
				descriptionText = (TextView) view.findViewById(com.zenreren.playstore.R.id.text_description);
                sizeText = (TextView) view.findViewById(com.zenreren.playstore.R.id.text_size);
                priceText = (TextView) view.findViewById(com.zenreren.playstore.R.id.text_price);

                view.setOnClickListener(this);
            }

            @Override
            public final void onClick(View view) { checkBox.performClick(); }
        }

        /**
         * {@link android.widget.CheckBox CheckBox}'s {@link android.widget.CompoundButton.OnCheckedChangeListener OnCheckedChangeListener} that
         * handles app selection state in the {@link ListView}
         */
        private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

            private AppAdapter adapter;
            /* location in the listview */
            private int position;

            /**
             * Position is fixed when the listener is created, which is why getView attaches a new
             * listener every time it binds a row.
             */
            private CheckChangeListener(int pos) {
                adapter = AppAdapter.this;
                position = pos;
            }

            @Override
            public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // Unticking removes the app at this position from the selection and ticking
                // appends it; the summary is then recomputed.
                if (!isChecked) {
                    adapter.getWelcomeFragment().selectedApplications.remove(adapter.getItem(position));
                } else {
                    adapter.getWelcomeFragment().selectedApplications.add(adapter.getItem(position));
                }

                adapter.getWelcomeFragment().updateSummary();
            }
        }
    }

}
