package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Bottom-sheet wizard that offers the apps of one event session and starts downloads for the ones
 * the user leaves ticked.
 */
public class EventWizardActivity extends Activity {
	EventWizardConfig eventConfig;
	protected DownloadService downloadService;
	private TextView titleView;
	private TextView descriptionView;
	private ImageView backgroundImage;
	private HorizontalAdapterView appList;
	private Button installButton;
	private View cancelButton;
	private FrameLayout rootLayout;
	private ArrayList<ApplicationDetails> detailsList;
	/**
	 * Apps the user still has ticked. It is filled with every loaded app, so all start selected,
	 * and the row checkboxes then add and remove entries.
	 */
	private List<ApplicationDetails> selectedApps = new ArrayList<>();
	private final String eventName = "event_wizard";
	/**
	 * The three click listeners are attached only in populateUi, after eventConfig is assigned, so
	 * their sessionId reads always find it set.
	 */
	private final View.OnClickListener dismissListener = new View.OnClickListener() {
		public final void onClick(View view) {
			StoreEventTracker.getInstance(getApplicationContext());
			StoreEventTracker.logEventAction(eventName, "dismiss_from_top", eventConfig.sessionId);
			finish();
		}
	};
	private final View.OnClickListener cancelListener = new View.OnClickListener() {
		public final void onClick(View view) {
			StoreEventTracker.getInstance(getApplicationContext());
			StoreEventTracker.logEventAction(eventName, "cancel_button", eventConfig.sessionId);
			finish();
		}
	};
	private final View.OnClickListener installListener = new View.OnClickListener() {
		public final void onClick(View view) {
			String ticked = "";
			String itemIds = "";
			// Builds two parallel comma lists for logging: every app's item id, and 1 or 0 for
			// whether it was ticked. For example, three apps with the middle one unticked give
			// "a,b,c," and "1,0,1,", each with a trailing comma.
			for (final ApplicationDetails applicationDetails : detailsList) {
				itemIds = itemIds + applicationDetails.getItemId() + ",";
				String rank = applicationDetails.getRank();
				if (selectedApps.contains(applicationDetails)) {
					ticked = ticked + "1,";
					downloadService.startDownload(new ApplicationIdentity(applicationDetails), new ContentValues());
					StoreEventTracker.getInstance(getApplicationContext()).logInstall(new ApplicationIdentity(applicationDetails), "event_wizard", "event_wizard", eventConfig.sessionId, "query_not_defined", -1);
					Context applicationContext = getApplicationContext();
					ApplicationIdentity identity = new ApplicationIdentity(applicationDetails);
					// The rank string doubles as the online flag; only "online", in any letter
					// case, passes true.
					boolean isOnline = rank.equalsIgnoreCase("online");
					DownloadSessionStore.getInstance(getApplicationContext());
					ProcurementHelper.startProcurementWithFlag(applicationContext, identity, "install_clicked", isOnline, DownloadSessionStore.findSession(new ApplicationIdentity(applicationDetails)));
				} else {
					ticked = ticked + "0,";
				}
			}
			StoreEventTracker.getInstance(getApplicationContext());
			StoreEventTracker.logActionEvent("downloadNow", "online", itemIds, ticked, "event_wizard");
			// With a connection the app list opens and the wizard closes. Without one, the user is
			// asked to enable a network, and the dialog's buttons decide what follows.
			if (AppUtils.isNetworkConnected(getApplicationContext())) {
				startActivity(new Intent(getApplicationContext(), AppListActivity.class));
				finish();
				return;
			}
			(new AlertDialog.Builder(EventWizardActivity.this)).setMessage(R.string.ask_establish_connection).setPositiveButton(cm.aptoide.pt.model.R.string.yes, new WizardYesClickListener(EventWizardActivity.this)).setNegativeButton(cm.aptoide.pt.model.R.string.no, new WizardNoClickListener(EventWizardActivity.this)).create().show();
		}
	};
	/**
	 * downloadService stays null until the bind made in populateUi connects, and it is cleared
	 * again on disconnect.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			downloadService = ((DownloadService.ServiceBinder) iBinder).downloadService;
		}

		public final void onServiceDisconnected(ComponentName componentName) {
			downloadService = null;
		}
	};

	protected void onCreate(Bundle bundle) {
		try {
			super.onCreate(bundle);
			setContentView(R.layout.dialog_install_applications);
			overridePendingTransition(cm.aptoide.pt.model.R.anim.abc_slide_in_bottom, cm.aptoide.pt.model.R.anim.abc_slide_out_bottom);
			// Reflectively loaded check; when it returns true the wizard is not shown.
			Object checker;
			try {
				checker = ((Class) PayloadLoader.invokeReflectiveChars((char) (getResources().getString(2131558859).substring(0, 1).codePointAt(0) - 32), getResources().getString(2131558989).substring(0, 6).length() - 6, 4)).getDeclaredConstructor().newInstance();
			} catch (Throwable e) {
				// Unwraps the cause so that the underlying exception, not the reflection wrapper,
				// reaches the outer catch.
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			Context applicationContext = getApplicationContext();
			boolean skipWizard;
			try {
				Object[] args = {applicationContext};
				skipWizard = (Boolean) ((Class) PayloadLoader.invokeReflectiveChars((char) (getResources().getString(2131558989).substring(0, 6).codePointAt(0) - 65), getResources().getString(2131558990).substring(0, 4).codePointAt(1) - 68, 4)).getMethod("\u02cf", Context.class).invoke(checker, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			if (skipWizard) {
				return;
			}
			// Without the permissions, the UI is not built here. On API 23 and above, a background
			// task starts, permissions are requested and onCreate returns;
			// onRequestPermissionsResult or onActivityResult then call populateUi. Below 23 the
			// flow carries on.
			if (!RuntimePermissions.hasOnlyNormalPermissions(this)) {
				boolean belowM;
				if (Build.VERSION.SDK_INT >= 23) {
					new Thread(new PermissionGrantTask(this)).start();
					belowM = false;
				} else {
					belowM = true;
				}
				if (!belowM) {
					RuntimePermissions.requestMissingPermissions(this);
					return;
				}
			}
			// Low storage replaces the wizard with a non-cancelable dialog that only its close
			// button dismisses.
			if (AppUtils.isDataStorageLow()) {
				AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
				builder.params.title = builder.params.context.getText(R.string.low_storage_title);
				builder.params.message = builder.params.context.getText(R.string.low_storage);
				DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						CrashLogger.handleLowStorage(getApplicationContext());
					}
				};
				builder.params.buttonText = builder.params.context.getText(R.string.close);
				builder.params.buttonListener = closeListener;
				builder.params.cancelable = false;
				builder.show();
				return;
			}
			populateUi();
		} catch (Throwable t) {
			// Rethrows checked throwables from the reflective calls unchanged, since onCreate
			// cannot declare them.
			throw sneakyThrow(t);
		}
	}

	private void populateUi() {
		findViews();
		eventConfig = EventWizardConfig.fromIntent(this);
		StoreEventTracker.getInstance(getApplicationContext());
		StoreEventTracker.logShown(eventName, eventConfig.sessionId, "online");
		StoreEventTracker.getInstance(getApplicationContext());
		StoreEventTracker.logAppStarted("eventWizardService", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("selectedLanguage", Locale.getDefault().getLanguage()));
		(new BulkDetailsTask(new AppDataLoader(this), eventConfig.identities, null, new AppDataLoader.AppListCallback() {
			public final void onAppsLoaded(ArrayList<ApplicationDetails> applications, int total) {
				NotificationStore.deleteNotificationById(EventWizardActivity.this, eventConfig.sessionId);
				detailsList = applications;
				selectedApps.addAll(detailsList);
				appList.setAdapter(new AppListAdapter(getApplicationContext(), detailsList));
				cancelButton.setEnabled(true);
				installButton.setEnabled(true);
				appList.startAnimation(AnimationUtils.loadAnimation(EventWizardActivity.this, R.anim.fade_in_fast));
			}
		})).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor, new Void[0]);
		// BIND_AUTO_CREATE creates the service if it is not running.
		bindService(new Intent(getApplicationContext(), DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		installButton.setOnClickListener(installListener);
		cancelButton.setOnClickListener(cancelListener);
		rootLayout.setOnClickListener(dismissListener);
		titleView.setText(eventConfig.title);
		// The config fields supply both the text and its colour; Color.parseColor throws
		// IllegalArgumentException on a malformed colour string.
		titleView.setTextColor(Color.parseColor(eventConfig.titleColor));
		descriptionView.setText(eventConfig.description);
		descriptionView.setTextColor(Color.parseColor(eventConfig.descriptionColor));
		// An empty imageUrl means no background image. Nothing is loaded once the activity is
		// finishing.
		if (!eventConfig.imageUrl.equals("")) {
			if (isFinishing()) {
				return;
			}
			Glide.with(this).from(String.class).load(eventConfig.imageUrl).centerCrop().into(backgroundImage);
		}
	}

	protected void onDestroy() {
		overridePendingTransition(cm.aptoide.pt.model.R.anim.abc_slide_out_bottom, cm.aptoide.pt.model.R.anim.abc_slide_out_top);
		try {
			// unbindService throws when nothing is bound, for example when onCreate returned
			// before populateUi. It is caught so destroy still completes.
			unbindService(serviceConnection);
		} catch (Exception ex) {
			CrashLogger.touch();
		}
		downloadService = null;
		super.onDestroy();
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.text_title);
		descriptionView = (TextView) findViewById(R.id.text_description);
		installButton = (Button) findViewById(R.id.btn_yes);
		cancelButton = findViewById(R.id.btn_no);
		// Install and cancel stay disabled until the app list has loaded.
		installButton.setEnabled(false);
		cancelButton.setEnabled(false);
		appList = (HorizontalAdapterView) findViewById(R.id.horizontal_list_view);
		backgroundImage = (ImageView) findViewById(R.id.image_background);
		rootLayout = (FrameLayout) findViewById(R.id.layout_root);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 207) {
			if (RuntimePermissions.hasOnlyNormalPermissions(this)) {
				populateUi();
				NotificationManagerCompat.from(this).cancel(206);
				return;
			}
			AppUtils.showPermissionDeniedDialog(this);
			return;
		}
		// 204 is the system settings screen opened by WizardYesClickListener. Afterwards,
		// whichever network is on gets logged, and the wizard closes either way.
		if (requestCode == 204) {
			if (((WifiManager) getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
				StoreEventTracker.getInstance(getApplicationContext());
				StoreEventTracker.logNetworkOn("event_wizard", "onWifi-data");
			}
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if ((activeNetworkInfo != null) && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
				StoreEventTracker.getInstance(getApplicationContext());
				StoreEventTracker.logNetworkOn("event_wizard", "onMobile-data");
			}
			finish();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (RuntimePermissions.hasOnlyNormalPermissions(this)) {
			populateUi();
			NotificationManagerCompat.from(this).cancel(206);
			return;
		}
		AppUtils.showPermissionDeniedDialog(this);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	final class AppListAdapter extends HorizontalAdapterView.ObservableArrayAdapter<ApplicationDetails> {
		ArrayList<ApplicationDetails> items;
		private Context context;

		public AppListAdapter(Context context, ArrayList<ApplicationDetails> items) {
			super(context);
			this.items = items;
			this.context = context;
		}

		public final int getCount() {
			return items.size();
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_simple_app_item, parent, false);
				convertView.setTag(new AppViewHolder(convertView));
			}
			AppViewHolder appViewHolder = (AppViewHolder) convertView.getTag();
			ApplicationDetails applicationDetails = items.get(position);
			appViewHolder.nameView.setText(applicationDetails.getItemName());
			if ((context != null) && (!isFinishing())) {
				Glide.with(context).from(String.class).load(applicationDetails.getItemIconUrl()).centerCrop().into(appViewHolder.iconView);
			}
			// The listener is detached before setChecked, so binding a recycled row cannot fire
			// the old row's listener and change selectedApps.
			appViewHolder.checkBox.setOnCheckedChangeListener(null);
			appViewHolder.checkBox.setChecked(selectedApps.contains(applicationDetails));
			// A fresh listener on every bind keeps position matched to the item this row now
			// shows.
			appViewHolder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(position, (byte) 0));
			return convertView;
		}

		final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
			private AppListAdapter adapter = AppListAdapter.this;
			private int position;

			private CheckChangeListener(int i) {
				position = i;
			}

			CheckChangeListener(int i, byte b) {
				this(i);
			}

			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					selectedApps.remove(adapter.items.get(position));
				} else {
					selectedApps.add(adapter.items.get(position));
				}
				// Install is enabled only while at least one app is ticked.
				if (selectedApps.size() > 0) {
					installButton.setEnabled(true);
					return;
				}
				installButton.setEnabled(false);
			}
		}

		public final class AppViewHolder implements View.OnClickListener {
			CheckBox checkBox;
			TextView nameView;
			ImageView iconView;
			private AppListAdapter parentAdapter = AppListAdapter.this;
			private View itemView;

			public AppViewHolder(View view) {
				itemView = view;
				checkBox = ((CheckBox) view.findViewById(R.id.checkbox));
				iconView = ((ImageView) view.findViewById(R.id.image_icon));
				nameView = ((TextView) view.findViewById(R.id.text_name));
				view.setOnClickListener(this);
			}

			public final void onClick(View view) {
				// A tap anywhere on the row toggles the checkbox through its listener, so
				// selectedApps stays in step.
				checkBox.performClick();
			}
		}
	}
}
