/*
 * Shows an app's description page. onCreate reads the item id and source from the intent extras
 * and looks up stored details through AppDataLoader; it either shows them at once or shows a
 * loading view while AppDetailsTask fetches them and hands them to loadListener. showDetails fills
 * the title, the scrollable HTML description and the developer website and email, hides the
 * missing ones, then sets the layout direction by language. context doubles as an alive flag: it
 * is set in onCreate and cleared in onDestroy, so a result that arrives late does nothing.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreren.playstore.R;
import com.zenreren.playstore.SplashScreen;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.Locale;

/**
 * Shows an app's full description and its developer's website and email, retrieved from the
 * {@link AppDataLoader}
 */

public class AppDescriptionActivity extends BaseActivity {

    private View loadingView;
    private View contentView;

    /**
     * Non-null only between onCreate and onDestroy; loadListener checks it before touching any
     * view.
     */
    private Context context;

	/**
	 * Built in onCreate from this activity; used both for the immediate lookup and by
	 * AppDetailsTask for the fetch.
	 */
	private AppDataLoader detailsRepository;

    // views that might need hiding
    private TextView emailText, websiteText;
    private ImageView emailIcon, websiteIcon;

	private Toolbar toolbar;

    /* hide loading show content */
    private void showContentView()
    {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

	private AppDataLoader.DetailsCallback loadListener = new AppDataLoader.DetailsCallback() {
		@Override
		public final void onDetailsLoaded(ApplicationDetails details) {

            // dont go on if we are not on the UI.
            if(context==null) return;

			// With null details the loading view stays visible.
			if(details!=null) {
				showDetails(details);
                showContentView();
            }
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

        /* set content activity */
        setContentView(R.layout.activity_appdetails2);

        /* set context **/
        context = this;

        /* get views */
        detailsRepository = new AppDataLoader(this);
		toolbar = (Toolbar)findViewById(R.id.tool_bar);
		// getToolbarActionBar is used right after this, so the toolbar has to be installed as the
		// action bar first.
		setActionBarToolbar(toolbar);
		getToolbarActionBar().show();
		getToolbarActionBar().setHomeAsUpEnabled(true);
		getToolbarActionBar().setHomeEnabled(true);
        loadingView = findViewById(R.id.loadingProgress);
        contentView = findViewById(R.id.scrollView);
        websiteText = (TextView)findViewById(R.id.websiteName);
        emailText = (TextView)findViewById(R.id.emailId);
        websiteIcon = (ImageView)findViewById(R.id.weburl);
        emailIcon = (ImageView)findViewById(R.id.mailId);

        /* get details from id **/
  		String appID = getIntent().getExtras().getString("com.zenreren.playstore.ITEM_ID");
  		String source = getIntent().getExtras().getString("com.zenreren.playstore.APP_SOURCE");

        /* lookup details **/
  		ApplicationIdentity wanted = new ApplicationIdentity(appID, source);
  		// Stored details are shown at once; otherwise they are fetched on the shared executor and
  		// delivered to loadListener.
  		ApplicationDetails details = detailsRepository.findDetails(wanted);
  		if(details!=null) {
      		// if in database show it
            showDetails(details);
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
	    } else {
            // else, load it from the store
	        loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
	    	new AppDetailsTask(detailsRepository, wanted, loadListener).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
    	}
	}

	private void showDetails(ApplicationDetails details) {

        // set title
		getToolbarActionBar().setTitle(details.getItemName());

        // update views
		TextView descriptionText = (TextView)findViewById(R.id.textDescription);
		// ScrollingMovementMethod lets the TextView scroll its own text, and Html.fromHtml renders
		// the description's markup instead of showing the tags.
		descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
		descriptionText.setText(Html.fromHtml(details.getDescription()));

		String website = details.getDeveloperWebsite();
		String email = details.getDeveloperEmail();

		// A null or empty website hides both its icon and its text; nothing in this class makes
		// these views visible again, so a later call with a website would not bring them back.
		if((website != null)&&(!website.equals(""))) {
		
			websiteText.setText(details.getDeveloperWebsite());
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses
			// into links.
			Linkify.addLinks(websiteText,Linkify.ALL);
		} else {
    
			websiteIcon.setVisibility(View.GONE);
			websiteText.setVisibility(View.GONE);
		}
	
	
		// An empty email hides both the email icon and the email text.
		if((email != null)&&(!email.equals("")&&(email.trim()!=null))) {
		
			emailText.setText(details.getDeveloperEmail());
			Linkify.addLinks(emailText, Linkify.ALL);
		} else {
	
			emailIcon.setVisibility(View.GONE);
			emailText.setVisibility(View.GONE);
        }

        // Layout direction and up icon follow the current default language every time details are
        // shown.
        if(Locale.getDefault().getLanguage().equals("ur"))
        {
            // Only the language code "ur" gets right-to-left; every other language, other
            // right-to-left ones included, gets a left-to-right layout and the ic_up icon.
            AppUtils.setRtlLayout(getWindow().getDecorView());
            toolbar.setNavigationIcon( R.drawable.ic_up_ur);

        }
        else
        {
            AppUtils.setLtrLayout(getWindow().getDecorView());
            toolbar.setNavigationIcon( R.drawable.ic_up);

        }
	}

    @Override
    public void onStart() {

        super.onStart();
        // The saved language is reapplied on every start.
        AppUtils.applySavedLanguage(getApplicationContext());
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // set context to null
        context = null;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up button acts as back, so it returns to whatever started this activity
		// rather than to a fixed parent.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else return super.onOptionsItemSelected(item);
		
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String systemLocale = newConfig.locale.getLanguage();
        // Compares the new configuration's language with the saved "selectedLanguage", which
        // defaults to the current locale's language.
        if(!systemLocale.equals(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("selectedLanguage", Locale.getDefault().getLanguage()))){
            AppUtils.applySavedLanguage(getApplicationContext());
        }
        // The splash screen restarts on every configuration change, whether or not the language
        // differed.
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With both flags the task the splash screen starts in is cleared first, so the app comes
        // back fresh from the splash screen.
        startActivity(intent);
    }

}
