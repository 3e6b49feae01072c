/*
 * Shows the user's app list and connects it to the download service. onCreate sets up the toolbar
 * and binds the service. Only when the binding arrives does onServiceConnected reset the cached
 * device-app rows, attach the list fragment, rebuild the options menu and register a progress
 * listener. Service progress flows through downloadListener into the fragment's own progress
 * listener, and the options menu is handed to the fragment's adapter for its "update all" item.
 * onDestroy unbinds and detaches the listener and the adapter.
 */
package app.core;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zenreren.playstore.R;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.view.home.MyApplicationListFragment;

import java.util.Locale;

public class AppListActivity extends BaseDownloadActivity implements ServiceConnection {

	/**
	 * Receives download progress from the service after onServiceConnected adds it to the
	 * service's listener list.
	 */
	private DownloadService.DownloadListener downloadListener = new DownloadService.DownloadListener() {
		@Override
		public final void onDownloadProgress(ApplicationIdentity identity, int state, float progress, long total) {
			// Progress is forwarded only when recordStatus returns true and the fragment, its
			// adapter, its host activity and its progress listener all exist. The status is
			// cleared afterwards, so a NONE or CANCELLED update is still forwarded before it is
			// forgotten.
			if(recordStatus(identity, state) &&  listFragment!=null && listFragment.getAppAdapter()!=null && (listFragment.getHostActivity() != null ? listFragment.progressListener : null) != null)
            {
                (listFragment.getHostActivity() != null ? listFragment.progressListener : null).onDownloadProgress(identity, state, progress, total);
            }
		    /* clear the recorded status for these states */
			if(
				state == DownloadService.STATE_NONE ||
						state == DownloadService.STATE_CANCELLED
			)
				clearStatus(identity);

        }
	};

	// App list
	private MyApplicationListFragment listFragment;

	/**
	 * The list fragment is not created here; it is attached in onServiceConnected once the binding
	 * requested at the end of this method succeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        /* set layout and initialize variables */
        setContentView(R.layout.activity_applist);

        AppUtils.applySavedLanguage(getApplicationContext());

        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setActionBarToolbar(toolbar);
		getToolbarActionBar().setHomeAsUpEnabled(true);
		getToolbarActionBar();
		getToolbarActionBar().setTitle(getResources().getString(R.string.action_settings));

        // The default locale's language code picks the toolbar's up icon, with "ur" getting its
        // own drawable.
        if(Locale.getDefault().getLanguage().equals("ur"))
        {
           toolbar.setNavigationIcon( R.drawable.ic_up_ur);
        }
        else
        {
            toolbar.setNavigationIcon( R.drawable.ic_up);

        }

		/* bind download service */
		bindService(new Intent(getApplicationContext(), DownloadService.class), this, Context.BIND_AUTO_CREATE);
	}

	/* the "update all" item, handed to the list's adapter, which shows it while updates are pending */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_apps, menu);
		// Before the service connects, listFragment is null and the menu is not handed over.
		// invalidateOptionsMenu in onServiceConnected makes this run again once the fragment
		// exists.
		if (listFragment != null && listFragment.getAppAdapter() != null) listFragment.getAppAdapter().menu = menu;
		return true;
	}

	/* ActionBar 'Up' listener */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.action_update_all && listFragment != null && listFragment.getAppAdapter() != null) {
			// Reached only when the fragment and its adapter exist; otherwise the update-all item
			// falls through to the superclass handler.
			listFragment.getAppAdapter().installPending();
			return true;
		} else return super.onOptionsItemSelected(item);

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder yields the service instance, stored in the inherited field that
		// getDownloadService returns.
		downloadService = ((DownloadService.ServiceBinder)binder).getService();

        // Rerun App Data Loader
        AppDataLoader loader = new AppDataLoader(AppListActivity.this);
        ContentValues   repopulateCache = new ContentValues();
        repopulateCache.put("time_stamp", 0);

        // The loader serves here only to supply this activity's context for the content resolver
        // call.
        loader.context.getContentResolver().update(ProviderContract.ProviderUris.cachedPackagesUri, repopulateCache, "type = 'device/apps'", null);

        /* put app list fragment */
        listFragment = MyApplicationListFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_applist, listFragment).commit();
		// Running the commit at once attaches the fragment before invalidateOptionsMenu re-runs
		// onCreateOptionsMenu, which reads the fragment's adapter.
		getSupportFragmentManager().executePendingTransactions();
		invalidateOptionsMenu();

        /* register to listen to progress messages */
        downloadService.downloadListeners.add(downloadListener);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
        /* unregister with service */
        releaseService();
	}
	
	 @Override
	    public void onDestroy() {
		 
		 try{
			 // unbindService throws if the binding is no longer registered; the error is logged
			 // and teardown continues.
			 unbindService(this); 
		 }
		 catch(Exception e){ViewUtils.logError();}
		
		 // Listener removal happens here too, because onServiceDisconnected is not called on a
		 // normal unbind.
		 releaseService();
		 super.onDestroy();
	}

    /* unregister from listening to service responses */
	private void releaseService() {
        /* unregister from listening to downloads in the service */
		if (downloadService != null) downloadService.downloadListeners.remove(downloadListener);
			
	/* notify every sub class to release it too */
		if(listFragment!=null && listFragment.getAppAdapter()!=null) listFragment.getAppAdapter().unregister();
	}
	
	/**
	 * Null until onServiceConnected runs.
	 */
	@Override
	public final DownloadService getDownloadService() {
		return downloadService;
	}

}
