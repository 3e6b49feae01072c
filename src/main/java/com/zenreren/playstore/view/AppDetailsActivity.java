/*
 * Shows one store app's details page and drives its install, update, run, cancel and uninstall
 * controls from a bound download service. The app to show comes either from a link's path and
 * query or from intent extras, and the launch attribution (source, source type, sub-source type,
 * session) is worked out alongside it. Once a start-up check and the permission and storage checks
 * pass, the activity loads up to three related-app carousels one after another and binds the
 * download service. The bind's connection then loads categories, then details, then screenshots
 * and the user's rating. Every download-state change comes back through one listener that rewrites
 * the status row, buttons and rating area, and it also forwards the change to the carousels.
 */
package com.zenreren.playstore.view;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.aptoide.pt.model.R;

import com.zenreren.playstore.model.ForYouItem;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.model.ApplicationScreenshot;
import com.zenreren.playstore.provider.model.Category;
import com.zenreren.playstore.provider.network.Network;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.service.PendingDownloadIntentService;
import com.zenreren.playstore.view.home.HomeActivity;
import com.zenreren.playstore.view.home.LikedApplicationsListFragment;
import com.zenreren.playstore.view.home.SiblingApplicationsListFragment;
import com.zenreren.playstore.view.home.SimilarApplicationsListFragment;

import java.util.ArrayList;
import java.util.Locale;

import app.core.AppCarouselView;
import app.core.AppDataLoader;
import app.core.AppDetailsTask;
import app.core.SiblingAppsTask;
import app.core.IdentityListTask;
import app.core.RankedAppsTask;
import app.core.ScreenshotsTask;
import app.core.AppDescriptionActivity;
import app.core.AppUtils;
import app.core.BaseDownloadActivity;
import app.core.RuntimePermissions;
import app.core.CategoryRepository;
import app.core.CrashLogger;
import app.core.DeviceIdGenerator;
import app.core.DownloadQueueStore;
import app.core.DownloadSessionStore;
import app.core.StoreEventTracker;
import app.core.LoadingView;
import app.core.PermissionGrantTask;
import app.core.PayloadLoader;
import app.core.ProcurementHelper;
import app.core.ProviderContract;
import app.core.RatingHelper;
import app.core.ScreenshotAdapter;
import app.core.VerticalAdapterView;

/**
 * Hosts the details screen; most fields are views found in onCreate and cleared in onDestroy, so
 * callbacks that may arrive late check context or appDetails before touching them.
 */
@SuppressLint("InlinedApi")
public class AppDetailsActivity extends BaseDownloadActivity implements View.OnClickListener {

    /**
     * Stays null until the details task returns. Click handling and the download listener treat
     * null as "not loaded yet" and do nothing.
     */
    ApplicationDetails appDetails;
    /**
     * Built first from the launch item id and source, then rebuilt from the loaded details so
     * later service calls use the identity the loader reported.
     */
    ApplicationIdentity appIdentity;
    /**
     * Holds the literal text "null" when the launch carried no item id.
     */
    String itemId;
    /**
     * Defaults to "indus" when the launch gave none or gave only blanks; showPermissionGrantedFlow
     * loads related apps only for that source.
     */
    private String appSource;
    private boolean loaded = false;
    /**
     * Gets every download event from the service. It redraws this page only for events whose item
     * id and source match the shown app and only once details exist. Events for other apps still
     * reach the carousels at the end.
     */
    private DownloadService.DownloadListener downloadListener = new DownloadService.DownloadListener() {
        @Override
        public void onDownloadProgress(ApplicationIdentity item, int status, float progress, long total) {
            if (item != null && item.getItemId().equals(itemId) &&
                    item.getSource().equals(appSource) && appDetails != null) {

                // Re-enables the button that the install click disabled, so the button comes back
                // on the first event after a download starts.
                installButton.setEnabled(true);
                switch (status) {
                    case DownloadService.STATE_QUEUED:
                    case DownloadService.STATE_LINK:
                        statusContainer.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.queued);
                        statusText.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        installButton.setVisibility(View.INVISIBLE);
                        uninstallButton.setVisibility(View.GONE);
                        break;
                    case DownloadService.STATE_DOWNLOADING:
                        statusContainer.setVisibility(View.VISIBLE);
                        // Converts bytes to megabytes rounded to two places. For example, total
                        // 5242880 and progress 0.5 give 2.50 downloaded and 5.00 total, so the
                        // status text becomes "2.50 / 5.00 MB ".
                        double downloadedMbs = Math.round(((total * progress) / 1048576.00) * 100) / 100.00;
                        double totalMbs = Math.round((total / 1048576.00) * 100) / 100.00;
                        StringBuilder builder = new StringBuilder();
                        builder.append(String.format("%.2f", downloadedMbs));
                        // A total that rounds to 0.00 MB, such as the total of 1 passed when the
                        // page first draws, leaves out the " / total" part.
                        if (totalMbs > 0) {
                            builder.append(" / ").append(String.format("%.2f", totalMbs));
                        }
                        statusText.setText(builder.append(" MB ").toString());
                        statusText.setVisibility(View.VISIBLE);
                        // Progress arrives as a fraction from 0 to 1 and is scaled to the bar's
                        // maximum of 100 set in onCreate.
                        downloadProgress.setProgress((int) (progress * 100));
                        downloadProgress.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        installButton.setVisibility(View.INVISIBLE);
                        uninstallButton.setVisibility(View.GONE);
                        break;
                    case DownloadService.STATE_CANCELLED:
                        statusContainer.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.cancelled);
                        statusText.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        installButton.setVisibility(View.INVISIBLE);
                        uninstallButton.setVisibility(View.GONE);
                        break;
                    case DownloadService.STATE_CONNECTING:
                        statusContainer.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.downloading);
                        statusText.setVisibility(View.VISIBLE);
                        downloadProgress.setProgress(0);
                        downloadProgress.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        installButton.setVisibility(View.INVISIBLE);
                        uninstallButton.setVisibility(View.GONE);
                        break;
                    case DownloadService.STATE_DOWNLOADED:
                        statusContainer.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.downloaded);
                        statusText.setVisibility(View.VISIBLE);
                        downloadProgress.setProgress(100);
                        downloadProgress.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.INVISIBLE);
                        installButton.setVisibility(View.INVISIBLE);
                        uninstallButton.setVisibility(View.GONE);
                        break;
                    case DownloadService.STATE_INSTALLING:
                        statusContainer.setVisibility(View.VISIBLE);
                        statusText.setText(getString(R.string.installing) + "...");
                        statusText.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.INVISIBLE);
                        installButton.setVisibility(View.INVISIBLE);
                        uninstallButton.setVisibility(View.GONE);
                        downloadProgress.setProgress(100);
                        break;
                    // Shows the install-permission text with a full bar and no buttons, the same
                    // way as the installing state.
                    case 13:
                        statusContainer.setVisibility(View.VISIBLE);
                        statusText.setText(getString(R.string.permission_install) + "...");
                        statusText.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setProgress(100);
                        cancelButton.setVisibility(View.INVISIBLE);
                        installButton.setVisibility(View.INVISIBLE);
                        uninstallButton.setVisibility(View.GONE);
                        break;
                    // Any other state means no download is active. The page then shows the
                    // install, update or run choice based on the installed version, which
                    // getStatusCode reports as -1 when the package is treated as not installed.
                    default:
                        statusContainer.setVisibility(View.GONE);
                        int installedVersionCode = getStatusCode(appDetails.getPackageName());
                        if (installedVersionCode != -1) {
                            // A lower installed version code than the store's version code offers
                            // an update. For example, installed 5 against store "7" shows Update.
                            if (installedVersionCode < Integer.valueOf(appDetails.getVersionCode())) {
                                installButton.setText(R.string.update);
                                installButton.setVisibility(View.VISIBLE);
                            } else {
                                // When installed and up to date, the button opens the app only if
                                // the package has a launcher intent; otherwise the button is
                                // hidden.
                                Intent runIntent = getPackageManager()
                                        .getLaunchIntentForPackage(appDetails.getPackageName());
                                if (runIntent != null) {
                                    installButton.setText(R.string.menu_run);
                                    installButton.setVisibility(View.VISIBLE);
                                } else {
                                    installButton.setVisibility(View.INVISIBLE);
                                }
                            }
                            statusText.setVisibility(View.INVISIBLE);
                            downloadProgress.setVisibility(View.INVISIBLE);
                            cancelButton.setVisibility(View.INVISIBLE);
                            uninstallButton.setVisibility(View.VISIBLE);
                            try {
                                // Apps whose APK lives under /system/ get no uninstall button.
                                ApplicationInfo info = getPackageManager().getApplicationInfo(appDetails.getPackageName(), PackageManager.GET_META_DATA);
                                String apkPath = info.publicSourceDir;
                                if (apkPath.startsWith("/system/")) {
                                    uninstallButton.setVisibility(View.INVISIBLE);
                                    uninstallButton.setVisibility(View.GONE);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The related carousels and the rating area appear only once the app
                            // is installed.
                            relatedContainer.setVisibility(View.VISIBLE);
                            // A stored user rating of 0 counts as "not rated". Rating input is
                            // shown with Submit disabled until the bar is changed, because
                            // ratingChangeListener enables it.
                            if (appDetails.getUserRating() == 0) {
                                showRatingInput();
                                submitRatingButton.setEnabled(false);
                            } else {
                                showRatingSummary();
                            }
                        } else {
                            statusText.setVisibility(View.INVISIBLE);
                            downloadProgress.setVisibility(View.INVISIBLE);
                            cancelButton.setVisibility(View.INVISIBLE);
                            installButton.setVisibility(View.VISIBLE);
                            uninstallButton.setVisibility(View.GONE);
                            installButton.setText(R.string.install);
                            relatedContainer.setVisibility(View.GONE);
                        }
                        break;
                }
            }
            // Forward the update to the carousels listed below the details
            if (forYouAdapter != null) {
                forYouAdapter.onDownloadProgress(item, status, progress, total);
            }
        }

    };

    @Override
    public final DownloadService getDownloadService() {
        return downloadService;
    }

    private int scrollPosition = 0;
    private float initialRating = 0.00f;
    private float previousRating = 0.00f;
    private String TAG = AppDetailsActivity.class.getSimpleName();
    private String[] extraArgs = null;
    private String query = null;
    private long lastUpdateTime = 0;
    /**
     * Downloads section
     **/
    private Button installButton;
    private Button uninstallButton;
    private View cancelButton;
    private ProgressBar downloadProgress;
    private TextView statusText;
    private LinearLayout whatsNewContainer;
    private TextView whatsNewDetailView;
    private RelativeLayout statusContainer;
    private LinearLayout relatedContainer;
    /**
     * Sub View section
     **/
    private View whatsNewSection;
    private View contentView;
    private RelativeLayout errorContainer;
    private View loadingView;
    private TextView errorMessage;
    private Button retryButton;
    LoadingView relatedProgress;
    /**
     * Layouts
     **/
    private Toolbar toolbar;
    /**
     * Text Views
     **/
    TextView titleView;
    private TextView developerView;
    private TextView descriptionView;
    private TextView whatsNewView;
    private TextView priceView;
    /**
     * List Views
     **/
    private RecyclerView screenshotsView;
    ScreenshotAdapter screenshotAdapter;
    VerticalAdapterView forYouList;
    ForYouAdapter forYouAdapter;

    /**
     * Loaders
     **/
    private AppDataLoader applicationLoader;
    private CategoryRepository categoryRepository;

    private DownloadQueueStore downloadStateHelper;
    private Button submitRatingButton;
    private Button changeRatingButton;
    private AppCompatRatingBar ratingBar;
    private AppCompatRatingBar averageRatingBar;
    /**
     * Keeps this placeholder text when the launch carried no search query; the link path never
     * sets it.
     */
    private String searchQuery = "query_not_defined";

    Context context;
    private String source;
    private String sourceType;
    private String subSourceType;
    private String autoOpen;
    private String notificationId;
    private String action;
    private String sessionId;
    private ImageView iconView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        context = AppDetailsActivity.this;

        Intent intent = getIntent();
        // Link launches carry everything in the URI. Without an action parameter they are handled
        // as a plain "open details" request.
        if (intent.getData() != null) {
            if (intent.getData().getQueryParameter("action") != null) {
                action = intent.getData().getQueryParameter("action");
            } else {
                action = "com.zenreren.playstore.OPEN_APP_DETAILS";
            }
            // A link may carry fewer than the two path segments, source and item id.
            if (intent.getData().getPathSegments().size() > 1 && !(intent.getData().getPathSegments().get(1) == null)) {
                itemId = intent.getData().getPathSegments().get(1);
            } else {
                itemId = "null";
            }
            // The first path segment is the source and the second is the item id. For example, a
            // path of /indus/123 gives source "indus" and item "123", and an empty first segment
            // falls back to "indus".
            if (intent.getData().getPathSegments().size() > 0 && (intent.getData().getPathSegments().get(0) != null) && !(intent.getData().getPathSegments().get(0).trim().equals(""))) {
                appSource = intent.getData().getPathSegments().get(0);

            } else {
                appSource = "indus";
            }
            if (intent.getData().getQueryParameter("autoOpen") != null) {
                autoOpen = intent.getData().getQueryParameter("autoOpen");
            } else {
                autoOpen = "false";
            }
            if (intent.getData().getQueryParameter("notificationId") != null) {
                notificationId = intent.getData().getQueryParameter("notificationId");
            } else {
                notificationId = "null";
            }
            // Without an explicit source, a launch referred by another package uses that
            // referrer's host. A launch from this app itself, or one with no referrer, uses a type
            // derived from the notification id.
            if (intent.getData().getQueryParameter("source") != null) {
                source = intent.getData().getQueryParameter("source");
            } else {
                String packageName;
                if (ActivityCompat.getReferrer(this) != null)
                    packageName = ActivityCompat.getReferrer(this).getHost();
                else {
                    packageName = getPackageName();
                }
                if (packageName.equalsIgnoreCase(getPackageName())) {
                    source = AppUtils.getNotificationType(notificationId);
                } else {
                    if (ActivityCompat.getReferrer(this) != null)
                        source = ActivityCompat.getReferrer(this).getHost();
                    else {
                        source = getPackageName();
                    }
                }
            }
            if (intent.getData().getQueryParameter("source_type") != null) {
                sourceType = intent.getData().getQueryParameter("source_type");
            } else {
                // With no explicit source type, the notification id stands in for it, which may be
                // the literal text "null".
                sourceType = notificationId;
            }
            String adId;
            // With no explicit sub-source type, a non-empty adId becomes the sub-source. Otherwise
            // a start-download action counts as "auto" and anything else as "manual".
            if (intent.getData().getQueryParameter("sub_source_type") != null) {
                subSourceType = intent.getData().getQueryParameter("sub_source_type");
            } else {
                if (getIntent().getData().getQueryParameter("adId") != null) {
                    adId = getIntent().getData().getQueryParameter("adId");
                } else {
                    adId = "";
                }
                if (adId.equals("")) {
                    if ("com.zenreren.playstore.START_DOWNLOAD".equals(action)) {
                        subSourceType = "auto";
                    } else {
                        subSourceType = "manual";
                    }
                } else {
                    if (getIntent().getData().getQueryParameter("adId") != null) {
                        subSourceType = getIntent().getData().getQueryParameter("adId");
                    } else {
                        subSourceType = "";
                    }
                }
            }
            // Link launches always get a freshly created session id, while extra-based launches
            // may pass one in.
            sessionId = DeviceIdGenerator.createUniqueId(getApplicationContext());
        } else {
            // Launches without link data must carry extras; the extra lookups below call
            // getExtras() without a null check.
            if (intent.getAction() != null) {
                action = intent.getAction();
            } else {
                action = "null";
            }
            if (intent.getExtras().getString("com.zenreren.playstore.ITEM_ID") != null) {
                itemId = intent.getExtras().getString("com.zenreren.playstore.ITEM_ID");
            } else {
                itemId = "null";
            }
            if ((intent.getExtras().getString("com.zenreren.playstore.APP_SOURCE") != null) && !(intent.getExtras().getString("com.zenreren.playstore.APP_SOURCE").trim().equals(""))) {
                appSource = intent.getExtras().getString("com.zenreren.playstore.APP_SOURCE");
            } else {
                appSource = "indus";
            }
            if ((intent.getExtras().getString("com.zenreren.playstore.AUTO_OPEN") != null)) {
                autoOpen = intent.getExtras().getString("com.zenreren.playstore.AUTO_OPEN");
            } else {
                autoOpen = "false";
            }
            if (intent.getExtras().getString("notificationId") != null) {
                notificationId = intent.getExtras().getString("notificationId");
            } else {
                notificationId = "null";
            }
            if (intent.getExtras().getString("source") != null) {
                source = intent.getStringExtra("source");
            } else {
                String packageName;
                if (ActivityCompat.getReferrer(this) != null)
                    packageName = ActivityCompat.getReferrer(this).getHost();
                else {
                    packageName = getPackageName();
                }
                if (packageName.equalsIgnoreCase(getPackageName())) {
                    source = AppUtils.getNotificationType(notificationId);
                } else {
                    if (ActivityCompat.getReferrer(this) != null)
                        source = ActivityCompat.getReferrer(this).getHost();
                    else {
                        source = getPackageName();
                    }
                }
            }
            if (intent.getExtras().getString("source_type") != null) {
                sourceType = intent.getStringExtra("source_type");
            } else {
                sourceType = notificationId;
            }
            if (intent.getExtras().getString("sub_source_type") != null) {
                subSourceType = intent.getStringExtra("sub_source_type");
            } else {
                String adId;
                if (getIntent().getExtras().getString("com.zenreren.playstore.AD_ID") != null) {
                    adId = getIntent().getStringExtra("com.zenreren.playstore.AD_ID");
                } else {
                    adId = "";
                }
                if (adId.equals("")) {
                    if ("com.zenreren.playstore.START_DOWNLOAD".equals(action)) {
                        subSourceType = "auto";
                    } else {
                        subSourceType = "manual";
                    }
                } else {
                    if (getIntent().getExtras().getString("com.zenreren.playstore.AD_ID") != null) {
                        subSourceType = getIntent().getStringExtra("com.zenreren.playstore.AD_ID");
                    } else {
                        subSourceType = "";
                    }
                }
            }
            if (intent.getExtras().getString("com.zenreren.playstore.SEARCH_QUERY") != null) {
                searchQuery = intent.getStringExtra("com.zenreren.playstore.SEARCH_QUERY");
            } else {
                searchQuery = "query_not_defined";
            }
            if (intent.getExtras().getString("com.zenreren.playstore.USAGE_SESSION_ID") != null) {
                sessionId = intent.getExtras().getString("com.zenreren.playstore.USAGE_SESSION_ID");
            } else {
                sessionId = DeviceIdGenerator.createUniqueId(getApplicationContext());
            }
        }

        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Urdu switches the whole window to right-to-left and flips the up arrow to point forward.
        if (Locale.getDefault().getLanguage().equals("ur")) {
            AppUtils.setRtlLayout(getWindow().getDecorView());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_white_24dp);
        } else {
            AppUtils.setLtrLayout(getWindow().getDecorView());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }

        appIdentity = new ApplicationIdentity(itemId, appSource);

        // For Logging - New Session start if its Null
        if (!DeviceIdGenerator.hasSessionId()) {
            StoreEventTracker.getInstance(getApplicationContext());
            StoreEventTracker.logAppStarted(source,
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("selectedLanguage",
                                    Locale.getDefault().getLanguage()));
        }

        // A start-download launch is saved as a pending download now; attemptPendingDownloads runs
        // it after the details load.
        if ("com.zenreren.playstore.START_DOWNLOAD".equalsIgnoreCase(action) && notificationId != null) {
            PendingDownloadIntentService.enqueueSaveDownloadIntent(context, itemId, appSource,
                    action, source, subSourceType, autoOpen, notificationId);
        }

        categoryRepository = new CategoryRepository(getApplicationContext());
        applicationLoader = new AppDataLoader(getApplicationContext());
        errorContainer = (RelativeLayout) findViewById(R.id.error_container);
        loadingView = findViewById(R.id.progress_bar);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        contentView = findViewById(R.id.root_container);
        relatedContainer = (LinearLayout) findViewById(R.id.ll_search_view);
        averageRatingBar = (AppCompatRatingBar) findViewById(R.id.averageRatingBar);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.ratingBar);
        // Any change to the user's rating bar re-enables Submit.
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        iconView = (ImageView) findViewById(R.id.app_icon);
        titleView = (TextView) findViewById(R.id.app_name);
        titleView.setMovementMethod(new ScrollingMovementMethod());
        developerView = (TextView) findViewById(R.id.developer_name);
        descriptionView = (TextView) findViewById(R.id.app_description);
        descriptionView.setOnClickListener(browseListener);
        errorMessage = (TextView) findViewById(R.id.error_message);
        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        submitRatingButton = (Button) findViewById(R.id.submitRatingButton);
        changeRatingButton = (Button) findViewById(R.id.changeRatingButton);
        submitRatingButton.setOnClickListener(ratingClickListener);
        changeRatingButton.setOnClickListener(ratingClickListener);
        // Shows the content area and hides the error widgets before any loading begins.
        hideErrorState();

        whatsNewSection = findViewById(R.id.whats_new_container);
        whatsNewView = (TextView) findViewById(R.id.what_new_text);
        whatsNewContainer = (LinearLayout) findViewById(R.id.ll_whats_new);
        whatsNewDetailView = (TextView) findViewById(R.id.whats_new_text);
        statusContainer = (RelativeLayout) findViewById(R.id.status_container);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        downloadProgress.setMax(100);
        statusText = (TextView) findViewById(R.id.status_text);

        priceView = (TextView) findViewById(R.id.app_price);
        installButton = (Button) findViewById(R.id.install_button);
        installButton.setOnClickListener(this);
        uninstallButton = (Button) findViewById(R.id.uninstallButton);
        uninstallButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        screenshotsView = (RecyclerView) findViewById(R.id.screenshots_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        screenshotsView.setLayoutManager(layoutManager);
        forYouList = (VerticalAdapterView) findViewById(R.id.for_you_list_view);
        // The carousel list stays invisible until showPermissionGrantedFlow adds a section with at
        // least one app.
        forYouList.setVisibility(View.INVISIBLE);
        relatedProgress = (LoadingView) findViewById(R.id.progress_recommended);
        forYouAdapter = new ForYouAdapter(this);
        forYouList.setAdapter(forYouAdapter);
        // The what's-new and short-description areas start hidden and appear only when the loaded
        // details have text for them.
        whatsNewContainer.setVisibility(View.GONE);
        whatsNewView.setVisibility(View.GONE);
        whatsNewSection.setVisibility(View.GONE);
        relatedContainer.setVisibility(View.GONE);

        // A reflectively resolved check; only when it reports false are permissions and storage verified and the page loaded
        try {
            Object checker;
            // A reflective call that throws is unwrapped to its cause when there is one, so the
            // outer handler rethrows the underlying exception rather than the reflection wrapper.
            try {
                checker = ((java.lang.Class<?>) PayloadLoader.invokeReflectiveChars(
                        (char) (getResources().getString(2131558824).substring(0, 1).length() - 1),
                        getResources().getString(2131558990).substring(0, 4).codePointAt(2) - 69,
                        4)).getDeclaredConstructor().newInstance();
            } catch (final Throwable error) {
                final Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                } else {
                    throw error;
                }
            }
            boolean checkResult;
            try {
                checkResult = (Boolean) ((Class<?>) PayloadLoader.invokeReflectiveChars(
                        (char) (getResources().getString(2131558989).substring(0, 6).length() - 6),
                        getPackageName().length() - 21,
                        4
                )).getMethod("\u02cf", Context.class).invoke(checker, getApplicationContext());
            } catch (final Throwable error) {
                final Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                } else {
                    throw error;
                }
            }
            // Only a false result runs the page setup. A true result leaves the screen showing its
            // loading view with no service bound.
            if (!checkResult) {
                if (!RuntimePermissions.hasOnlyNormalPermissions(this)) {
                    boolean permitted = false;
                    // On API 23 and above, a background permission task starts and permitted stays
                    // false, so missing permissions are requested and onCreate stops here. Below
                    // API 23 the flow carries on at once.
                    if ((Build.VERSION.SDK_INT >= 23)) {
                        new Thread(new PermissionGrantTask(this)).start();
                    } else {
                        permitted = true;
                    }
                    if (!permitted) {
                        RuntimePermissions.requestMissingPermissions(this);
                        return;
                    }
                }
                // Low storage shows a dialog that cannot be dismissed by tapping outside; its OK
                // button ends the app's processes, and the page never loads.
                if (AppUtils.isDataStorageLow()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.low_available_datastorage_dialog_title);
                    builder.setMessage(R.string.low_available_datastorage_dialog_message);
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CrashLogger.killAppProcesses(getApplicationContext());
                        }
                    };
                    builder.setPositiveButton(R.string.ok, okListener);
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
                showPermissionGrantedFlow();
            }
        } catch (Throwable throwable) {
            // Lets any checked throwable from the reflective block escape onCreate unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Starts the related-app chain for "indus" apps and then binds the download service; binding
     * is what starts the details load. For any other source the related spinner is hidden and no
     * carousels load. Both permission callbacks can call this method again.
     */
    private void showPermissionGrantedFlow() {
        if (appIdentity != null && appIdentity.getSource().equalsIgnoreCase("indus")) {
            // Runs three lookups of six apps each, one after another: recommended, then "you may
            // also like", then same developer. Each starts only inside the previous one's
            // callback, so a slow first request delays all three.
            new IdentityListTask(
                    new AppDataLoader(getApplicationContext()), 0, 6, appIdentity,
                    new AppDataLoader.AppListCallback() {
                        @Override
                        public void onAppsLoaded(ArrayList<ApplicationDetails> applications, int total) {
                            if ((context != null)) {
                                // A lookup with an empty result adds no section but still starts
                                // the next lookup.
                                if (!applications.isEmpty()) {
                                    // Each section's "more" intent opens the full list, using the
                                    // fragment and attribution for that list.
                                    Intent intent = new Intent(AppDetailsActivity.this, SpecialAppsActivity.class);
                                    intent.putExtra("extraHeading", getString(R.string.recommended_for_you));
                                    intent.putExtra("itemId", itemId);
                                    intent.putExtra("extraFragment", SimilarApplicationsListFragment.class.getName());
                                    intent.putExtra("source", "browse");
                                    intent.putExtra("source_type", "app_details");
                                    intent.putExtra("sub_source_type", "recommended_for_you");
                                    // Asks for slot 0; addSection appends instead when the list is
                                    // shorter than the slot, so the sections keep their order even
                                    // if an earlier one was skipped.
                                    forYouAdapter.addSection(0,
                                            new ForYouItem(getString(R.string.recommended_for_you), applications, intent));
                                    relatedProgress.setVisibility(View.GONE);
                                    forYouList.setVisibility(View.VISIBLE);
                                }
                                new RankedAppsTask(
                                        new AppDataLoader(getApplicationContext()), 0, 6, appIdentity,
                                        new AppDataLoader.AppListCallback() {
                                            @Override
                                            public void onAppsLoaded(ArrayList<ApplicationDetails> applications, int total) {
                                                if ((context != null)) {
                                                    if (!applications.isEmpty()) {
                                                        Intent intent = new Intent(AppDetailsActivity.this, SpecialAppsActivity.class);
                                                        intent.putExtra("extraHeading", getString(R.string.you_may_also_like));
                                                        intent.putExtra("itemId", itemId);
                                                        intent.putExtra("extraFragment", LikedApplicationsListFragment.class.getName());
                                                        intent.putExtra("source", "browse");
                                                        intent.putExtra("source_type", "app_details");
                                                        intent.putExtra("sub_source_type", "you_may_also_like");
                                                        forYouAdapter.addSection(1,
                                                                new ForYouItem(getString(R.string.you_may_also_like), applications, intent));
                                                        relatedProgress.setVisibility(View.GONE);
                                                        forYouList.setVisibility(View.VISIBLE);
                                                    }
                                                    new SiblingAppsTask(
                                                            new AppDataLoader(getApplicationContext()), 0, 6, appIdentity,
                                                            new AppDataLoader.AppListCallback() {
                                                                @Override
                                                                public void onAppsLoaded(ArrayList<ApplicationDetails> applications, int total) {
                                                                    if ((context != null)) {
                                                                        if (!applications.isEmpty()) {
                                                                            Intent intent = new Intent(AppDetailsActivity.this, SpecialAppsActivity.class);
                                                                            intent.putExtra("extraHeading", getString(R.string.app_from_same_developer));
                                                                            intent.putExtra("itemId", itemId);
                                                                            intent.putExtra("extraFragment", SiblingApplicationsListFragment.class.getName());
                                                                            intent.putExtra("source", "browse");
                                                                            intent.putExtra("source_type", "app_details");
                                                                            intent.putExtra("sub_source_type", "app_from_same_developer");
                                                                            forYouAdapter.addSection(2,
                                                                                    new ForYouItem(getString(R.string.app_from_same_developer), applications, intent));
                                                                            forYouList.setVisibility(View.VISIBLE);
                                                                        }
                                                                        // The last lookup hides the spinner whether or not
                                                                        // it found anything, so the spinner never stays up
                                                                        // once the chain ends.
                                                                        relatedProgress.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                            }).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
                                                }
                                            }
                                        }).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
                            }
                        }
                    }).executeOnExecutor(AppDataLoader.PoolExecutorHolder.executor);
        } else {
            relatedProgress.setVisibility(View.GONE);
        }
        Intent downloadServiceIntent = new Intent(getApplicationContext(), DownloadService.class);
        // BIND_AUTO_CREATE starts the service if needed. Its connection callback then loads
        // categories, so details never load before downloadService is set.
        bindService(downloadServiceIntent, downloadServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 207 is the only result handled here. It re-checks permissions and continues
        // the page setup or shows the denied dialog, and it clears notification 206 on success.
        if (requestCode == 207) {
            if (RuntimePermissions.hasOnlyNormalPermissions(this)) {
                showPermissionGrantedFlow();
                NotificationManagerCompat.from(this).cancel(206);
            } else {
                AppUtils.showPermissionDeniedDialog(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (RuntimePermissions.hasOnlyNormalPermissions(this)) {
            showPermissionGrantedFlow();
            NotificationManagerCompat.from(this).cancel(206);
        } else {
            AppUtils.showPermissionDeniedDialog(this);
        }
    }

    /**
     * Shows the no-network message and a retry button in place of the content and the loading
     * view.
     */
    final void showErrorState() {
        errorContainer.setVisibility(View.VISIBLE);
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(R.string.no_network_connection);
        retryButton.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    final void hideErrorState() {
        errorContainer.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads categories first and fetches details only when at least one category exists. An empty
     * result shows the error state, and the retry button calls this method again.
     */
    public final void loadCategories() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new CategoryRepository.LoadCategoriesTask(categoryRepository,
                new CategoryRepository.OnCategoriesLoadedListener() {
                    @Override
                    public void onCategoriesLoaded(final ArrayList<Category> categories) {
                        // The null context means onDestroy has already run, so a late result is
                        // dropped.
                        if (context != null) {
                            if (categories.size() > 0) {
                                new AppDetailsTask(
                                        applicationLoader, appIdentity, detailsCallback).executeOnExecutor(
                                        AppDataLoader.PoolExecutorHolder.executor);
                            } else {
                                showErrorState();
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private View.OnClickListener browseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the full description page for the same item and source, which is how the "read
            // more" link below works.
            final Intent intent = new Intent(AppDetailsActivity.this, AppDescriptionActivity.class);
            intent.putExtra("com.zenreren.playstore.ITEM_ID", itemId);
            intent.putExtra("com.zenreren.playstore.APP_SOURCE", appSource);
            startActivity(intent);
        }
    };

    /**
     * Receives the details result and then the screenshots result. It also starts the screenshot,
     * pending-download, logging and rating steps that must wait for the details.
     */
    final class DetailsLoadListener implements AppDataLoader.DetailsCallback, AppDataLoader.ScreenshotsCallback {

        /**
         * Used only to hand this activity to the screenshot adapter.
         */
        private AppDetailsActivity activity;

        DetailsLoadListener(AppDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDetailsLoaded(ApplicationDetails newDetails) {
            appDetails = newDetails;
            if (context != null && appDetails != null) {
                setTitle(appDetails.getItemName());
                titleView.setText(appDetails.getItemName());
                ViewTreeObserver viewTreeObserver = titleView.getViewTreeObserver();
                // Runs after layout so the title's line count is known. A title longer than two
                // lines is cut three characters before the end of its second line and ends with an
                // ellipsis.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int lineCount = titleView.getLineCount();

                        if (lineCount > 2) {
                            int lastCharIndex = titleView.getLayout().getLineEnd(1);

                            CharSequence trimmedText = titleView.getText().subSequence(0, lastCharIndex - 3);
                            titleView.setText(trimmedText + "\u2026");
                        }
                    }
                });
                // From here on, the page uses the source and identity the loader returned rather
                // than the launch values.
                appSource = newDetails.getSource();
                appIdentity = new ApplicationIdentity(newDetails);
                // An empty developer name hides the view; onScreenshotsLoaded may show it again if
                // the reloaded details have one.
                if (!"".equals(appDetails.getDeveloper())) {
                    developerView.setText(appDetails.getDeveloper());
                } else {
                    developerView.setVisibility(View.INVISIBLE);
                }
                ImageView categoryIcon = ((ImageView) findViewById(R.id.category_icon));
                TextView categoryName = ((TextView) findViewById(R.id.category_name));

                // A zero average rating hides the whole average-rating row rather than showing
                // empty stars.
                if (appDetails.getAverageRating() > 0) {
                    averageRatingBar.setRating(appDetails.getAverageRating());
                    averageRatingBar.invalidate();
                } else {
                    findViewById(R.id.avrg_rating).setVisibility(View.GONE);
                }

                // A non-empty category id looks up that category in the local provider on this
                // thread and shows its icon and name when found. Details without a category show
                // the formatted APK size instead.
                if (!"".equals(appDetails.getCategoryId())) {
                    String categoryId = appDetails.getCategoryId();
                    Category category = null;
                    Cursor cursor = categoryRepository.context.getContentResolver().query(
                            ProviderContract.Uris.CATEGORIES, null, "category_id = ?",
                            new String[]{categoryId}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            category = new Category(cursor);
                        }
                        cursor.close();
                    }
                    if (category != null && context != null && !AppDetailsActivity.this.isFinishing()) {
                        RequestManager requestManager = Glide.with(context);
                        Uri iconUri = Uri.parse(category.getCategorySmallIconUrl());
                        requestManager.from(Uri.class).load(iconUri).placeholder(R.drawable.ic_default_app_pic).into(categoryIcon);
                        categoryName.setText(category.getCategoryName());
                    }
                    findViewById(R.id.category_container).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.category_name_container).setVisibility(View.GONE);
                    findViewById(R.id.category_container).setVisibility(View.VISIBLE);
                    TextView sizeView = (TextView) findViewById(R.id.radio_value);
                    sizeView.setText(appDetails.getFormattedApkSize());
                }

                // A price of "0" leaves the price view untouched; any other price is prefixed with
                // the rupee sign.
                if (!appDetails.getPrice().equals("0")) {
                    priceView.setText("₹" + appDetails.getPrice());
                }
                if (appDetails.getDescription().equals("")) {
                    descriptionView.setText(R.string.no_description);
                } else {
                    showDescription();
                }
                iconView.setSelected(true);
                // Glide is skipped once the activity is finishing, because the result may arrive
                // after the user has left.
                if (context != null && !AppDetailsActivity.this.isFinishing()) {
                    RequestManager requestManager = Glide.with(context);
                    Uri iconUri = Uri.parse(newDetails.getItemIconUrl());
                    requestManager.from(Uri.class).load(iconUri).placeholder(R.drawable.ic_default_app_pic).into(iconView);
                }
                if (appDetails.getShortDescription() != null &&
                        appDetails.getShortDescription().trim().length() != 0) {
                    whatsNewSection.setVisibility(View.VISIBLE);
                    whatsNewView.setVisibility(View.VISIBLE);
                    whatsNewView.setText(appDetails.getShortDescription());
                }
                findViewById(R.id.horizontal_divider_small).setVisibility(View.GONE);
                // Screenshots load on a separate executor, and their callback reaches
                // onScreenshotsLoaded on this same listener.
                new ScreenshotsTask(
                        applicationLoader, appIdentity, this).executeOnExecutor(AppDataLoader.DefaultExecutorHolder.executor);
                if (appDetails.getWhatsNew() != null && appDetails.getWhatsNew().trim().length() != 0) {
                    whatsNewContainer.setVisibility(View.VISIBLE);
                    whatsNewDetailView.setVisibility(View.VISIBLE);
                    whatsNewDetailView.setText(appDetails.getWhatsNew());
                }

                loadingView.setVisibility(View.GONE);
                hideErrorState();
                // Draws the status row right away from the service's saved state, using progress 0
                // and total 1. Because of that total, a download in progress first shows "0.00 MB"
                // until a real event arrives. This relies on the service being bound, which is
                // true because only the service connection starts this load.
                int downloadStatus = downloadService.getDownloadState(appIdentity);

                downloadListener.onDownloadProgress(appIdentity, downloadStatus, 0f, 1);

                // The pending download saved in onCreate runs only now, after the details and the
                // identity are in place.
                if ("com.zenreren.playstore.START_DOWNLOAD".equalsIgnoreCase(action) && notificationId != null) {
                    PendingDownloadIntentService.attemptPendingDownloads(context);
                }
                // Logs that the details page opened only for update launches, start-download
                // launches and link-opened details.
                if ("update".equalsIgnoreCase(source) ||
                        "com.zenreren.playstore.START_DOWNLOAD".equals(action) ||
                        "com.zenreren.playstore.OPEN_APP_DETAILS".equals(action)) {
                    StoreEventTracker.getInstance(getApplicationContext());
                    StoreEventTracker.logAppDetailsOpened(appIdentity, source, sourceType,
                            subSourceType, searchQuery, -1, sessionId);
                }

                // Fetches the user's saved rating for this package; ratingLoadedCallback writes it
                // into the details and switches to the summary view.
                new RatingHelper.RatingLoadTask(appDetails.getPackageName(), getApplicationContext(),
                        ratingLoadedCallback).execute();
            } else {
                if (context != null) {
                    if (Network.isNetworkAvailable(context)) {
                        Intent redirect = new Intent("com.zenreren.playstore.OPEN_APP_BAZAAR");
                        startActivity(redirect);
                        finish();
                    } else {
                        loadingView.setVisibility(View.GONE);
                        showErrorState();
                    }
                }

            }
        }

        @Override
        public void onScreenshotsLoaded(ArrayList<ApplicationScreenshot> screenshotsData) {
            if (context != null) {
                if (screenshotsData.size() > 0) {
                    View screenshotDivider = findViewById(R.id.horizontal_divider_small);
                    screenshotDivider.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.fade_in));
                    screenshotDivider.setVisibility(View.VISIBLE);
                    screenshotAdapter = new ScreenshotAdapter(activity, screenshotsData, appDetails);
                    screenshotsView.setAdapter(screenshotAdapter);
                }

                appDetails = applicationLoader.findDetails(appIdentity);
                if (!"".equals(appDetails.getDeveloper())) {
                    developerView.setVisibility(View.VISIBLE);
                    developerView.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.fade_in));
                    developerView.setText(appDetails.getDeveloper());
                }
                showDescription();
            }
        }
    }

    /**
     * The single callback object for the details task; loadCategories passes it on every load and
     * retry.
     */
    private AppDataLoader.DetailsCallback detailsCallback = new DetailsLoadListener(AppDetailsActivity.this);

    /**
     * Makes the rating bar editable and shows Submit in place of Change.
     */
    private void showRatingInput() {
        submitRatingButton.setEnabled(true);
        submitRatingButton.setVisibility(View.VISIBLE);
        changeRatingButton.setVisibility(View.GONE);
        ratingBar.setIsIndicator(false);
    }

    /**
     * Locks the rating bar and shows Change in place of Submit.
     */
    private void showRatingSummary() {
        submitRatingButton.setEnabled(true);
        submitRatingButton.setVisibility(View.GONE);
        changeRatingButton.setVisibility(View.VISIBLE);
        ratingBar.setIsIndicator(true);
    }

    private View.OnClickListener ratingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submit switches to the summary at once and sends the bar's current value. Change
            // only unlocks the bar again.
            float rating = ratingBar.getRating();
            if (submitRatingButton.equals(v)) {
                showRatingSummary();
                new RatingHelper.RateAppTask(appDetails.getPackageName(), ratingBar.getRating(), context, ratingSubmitCallback).execute();
            } else {
                showRatingInput();
            }
        }
    };

    private RatingHelper.RateAppCallback ratingSubmitCallback = new RatingHelper.RateAppCallback() {
        @Override
        public void onRateResult(boolean success) {
            if (context != null) {
                if (success) {
                    Toast.makeText(context, R.string.rating_submitted_succesfully, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.rating_subim_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private RatingHelper.RatingCallback ratingLoadedCallback = new RatingHelper.RatingCallback() {
        @Override
        public void onRating(float rating) {
            // A rating that arrives after onDestroy, or before details exist, is ignored.
            if (appDetails != null) {
                appDetails.setUserRating(rating);
                ratingBar.setRating(appDetails.getUserRating());
                ratingBar.invalidate();
                showRatingSummary();
            }
        }
    };

    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            submitRatingButton.setEnabled(true);
        }
    };

    /**
     * Descriptions over 140 characters are cut to their first 140. They are shown as HTML with
     * "..." and a bold, coloured "read more" line on a new line. Shorter ones are shown whole as
     * HTML. For example, a 300-character text shows characters 0 to 139 plus the link.
     */
    public final void showDescription() {
        String userVisibleText;
        if ((appDetails.getDescription().length() > 140)) {
            userVisibleText = appDetails.getDescription().substring(0, 140);
            descriptionView.setText(userVisibleText);
            descriptionView.setText(Html.fromHtml(descriptionView.getText().toString()
                    + "..." +
                    "<br />" +
                    "<b>" +
                    "<font color=\"#3c67b0\">" +
                    getString(R.string.read_more) + "</font>"
                    + "</b>"));
        } else {
            userVisibleText = appDetails.getDescription();
            descriptionView.setText(Html.fromHtml(userVisibleText));
        }
        descriptionView.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.fade_in));
    }

    private ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the page's listener with the service, and loads the page only if details
            // are not there yet. A reconnect after details exist does not reload them.
            downloadService = ((DownloadService.ServiceBinder) service).getService();
            downloadService.downloadListeners.add(downloadListener);
            if (appDetails == null) {
                loadCategories();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (downloadService != null) {
                downloadService.downloadListeners.remove(downloadListener);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!getIntent().hasExtra("from_app_bazaar") || !getIntent().getBooleanExtra("from_app_bazaar", false)) {
            Intent moveToHome = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(moveToHome);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Retry reloads and then carries on. Because details are still null at that point, the
        // check below returns right away.
        if (v.getId() == R.id.retry_button) {
            StoreEventTracker.getInstance(getApplicationContext());
            StoreEventTracker.logRetryInternet();
            hideErrorState();
            loadCategories();
        }
        if (appDetails == null) {
            return;
        }
        if (v.getId() == R.id.install_button) {
            // For a non-system store with unknown sources off, the dialog is shown but does not
            // stop the download started below.
            if (!AppUtils.isSystemApp(getApplicationContext())) {
                if (!AppUtils.isUnknownSourcesEnabled(getApplicationContext())) {
                    AppUtils.showUnknownSourcesDialog(this);
                }
            }
            // The download branch handles both "not installed" (-1) and "older version installed".
            // Anything else means the installed copy is current, so the button runs it.
            boolean updateAvailable = getStatusCode(appDetails.getPackageName()) != -1 && getStatusCode(appDetails.getPackageName()) < Integer.valueOf(appDetails.getVersionCode());
            if (getStatusCode(appDetails.getPackageName()) == -1 || updateAvailable) {
                if (AppUtils.isNetworkConnected(getApplicationContext())) {
                    // Disabled until the download listener's next event for this app re-enables
                    // it, which stops repeat taps from queueing again.
                    installButton.setEnabled(false);
                    String installType;
                    if (getStatusCode(appDetails.getPackageName()) != -1 && getStatusCode(appDetails.getPackageName()) < Integer.valueOf(appDetails.getVersionCode())) {
                        installType = "update";
                    } else {
                        installType = "firstTime";
                    }
                    DownloadSessionStore.getInstance(getApplicationContext());
                    // Saves the session and attribution before the download starts. The saved
                    // record is read back at once to start procurement, and nothing is procured if
                    // no record is found.
                    DownloadSessionStore.saveSession(appIdentity, sessionId, source, sourceType,
                            subSourceType, searchQuery, appDetails.isSilent() ? "yes" : "no", installType, String.valueOf(System.currentTimeMillis()));
                    StoreEventTracker.getInstance(getApplicationContext()).logInstall(appIdentity, source,
                            sourceType, subSourceType, searchQuery, -1);

                    DownloadSessionStore.getInstance(getApplicationContext());
                    DownloadSessionStore.SessionRecord sessionRecord = DownloadSessionStore.findSession(appIdentity);
                    if (sessionRecord != null) {
                        ProcurementHelper.startProcurement(getApplicationContext(), appIdentity, "install_clicked", sessionRecord);
                    }
                    ContentValues appDetailsContentValues = new ContentValues();
                    // A launch with autoOpen "true" asks the service to open the app after
                    // installing it, by storing auto_open as 1.
                    if (autoOpen.equalsIgnoreCase("true")) {
                        appDetailsContentValues.put("auto_open", 1);
                    }
                    downloadService.startDownload(new ApplicationIdentity(appDetails), appDetailsContentValues);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent runApp = getPackageManager()
                        .getLaunchIntentForPackage(appDetails.getPackageName());
                if (runApp != null) {
                    startActivity(runApp);
                    StoreEventTracker.getInstance(getApplicationContext());
                    StoreEventTracker.logOpen(appIdentity, sessionId);
                } else {
                    Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.cancel_button) {
            String connectionStatus;
            // Cancels made while queued, fetching a link or connecting are reported as before the
            // download started; any later state counts as after.
            int queueStep = DownloadQueueStore.forDownloads(context).getQueueStep(appIdentity);
            switch (queueStep) {
                case DownloadService.STATE_QUEUED:
                case DownloadService.STATE_LINK:
                case DownloadService.STATE_CONNECTING:
                    connectionStatus = "CANCEL_BEFORE_DOWNLOAD_START";
                    break;
                default:
                    connectionStatus = "CANCEL_AFTER_DOWNLOAD_START";
                    break;
            }
            downloadService.cancel(appIdentity);
            StoreEventTracker.getInstance(getApplicationContext());
            StoreEventTracker.logDownloadReport(appIdentity, connectionStatus,
                    "user_cancelled_download");
        } else if (v.getId() == R.id.uninstallButton) {
            StoreEventTracker.getInstance(getApplicationContext());
            StoreEventTracker.logUninstall(appIdentity, sessionId);
            String installerPackageName = "";
            try {
                // A failed installer lookup leaves the installer as the empty string, which never
                // matches this package's name.
                installerPackageName = getPackageManager().getInstallerPackageName(appDetails.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With the delete-packages permission, and either an Android version below N or this
            // store as the installer, a confirmation dialog lets the service handle the uninstall.
            // Otherwise the system uninstall screen opens for the package.
            if (ContextCompat.checkSelfPermission(context, "android.permission.DELETE_PACKAGES") == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || getPackageName().equals(installerPackageName))) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(appDetails.getItemName());
                builder.setMessage(getString(R.string.uninstall_confirm));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Ask the download service to run its uninstall-start handling for this app
                        DownloadService service = downloadService;
                        ApplicationIdentity identity = appIdentity;
                        DownloadService.MessageWorker worker = service.messageWorker;
                        DownloadService.ServiceEvent event = service.new ServiceEvent("onUninstallStart");
                        if (identity != null) {
                            event.extras.putString("itemId", identity.getItemId());
                            event.extras.putString("appSource", identity.getSource());
                        }
                        Message message = new Message();
                        message.setData(event.extras);
                        worker.handler.sendMessage(message);
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                builder.create().show();
            } else {
                Uri packageURI = Uri.parse("package:" + appDetails.getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(uninstallIntent);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            Glide.get(context.getApplicationContext()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Unbinding throws when the service was never bound, such as when onCreate returned
            // early for permissions or low storage. That is caught here.
            unbindService(downloadServiceConnection);
        } catch (Exception e) {
            CrashLogger.touch();
        }
        if (downloadService != null) {
            downloadService.downloadListeners.remove(downloadListener);
        }

        context = null;
        errorContainer = null;
        loadingView = null;
        contentView = null;
        itemId = null;
        titleView = null;
        developerView = null;
        descriptionView = null;
        errorMessage = null;
        retryButton = null;
        installButton = null;
        uninstallButton = null;
        cancelButton = null;
        downloadProgress = null;
        statusText = null;
        priceView = null;

        // Stops the screenshot loader threads and clears the Glide targets of the rows on screen
        // before dropping the adapter.
        if (screenshotAdapter != null) {
            screenshotAdapter.screenshots.clear();
            for (Thread loaderThread : screenshotAdapter.threads) {
                loaderThread.interrupt();
            }
            screenshotAdapter.threads.clear();
            for (int i = 0; screenshotsView != null && i < screenshotsView.getChildCount(); i++) {
                ScreenshotAdapter.ScreenshotViewHolder holder = (ScreenshotAdapter.ScreenshotViewHolder)
                        screenshotsView.getChildViewHolder(screenshotsView.getChildAt(i));
                Glide.clear(holder.screenshot);
                Glide.clear(holder.videoThumbnail);
            }
            screenshotAdapter = null;
        }
        if (screenshotsView != null) {
            screenshotsView.setAdapter(null);
        }
        screenshotsView = null;
        // Empties both parallel lists and notifies the list, so the carousel views stop being
        // referenced.
        if (forYouAdapter != null) {
            forYouAdapter.items.clear();
            forYouAdapter.itemViews.clear();
            forYouAdapter.notifyDataSetChanged();
        }
        forYouAdapter = null;
        if (forYouList != null) {
            forYouList.setAdapter(null);
        }
        forYouList = null;
        relatedProgress = null;
        appDetails = null;
        sessionId = null;
        iconView = null;
        downloadListener = null;
        applicationLoader = null;
        categoryRepository = null;
        downloadStateHelper = null;
        downloadServiceConnection = null;
        searchQuery = null;
        browseListener = null;
        detailsCallback = null;
        super.onDestroy();
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Supplies the related-app carousels below the details and passes download events on to the
     * carousel that lists the app.
     */
    public final class ForYouAdapter extends VerticalAdapterView.NotifyingArrayAdapter implements DownloadService.DownloadListener {

        private AppDetailsActivity activity;

        /**
         * Each section's data, in display order; itemViews holds the carousel built for the same
         * index.
         */
        ArrayList<ForYouItem> items = new ArrayList<>();
        ArrayList<AppCarouselView> itemViews = new ArrayList<>();
        private BaseDownloadActivity context;

        public ForYouAdapter(BaseDownloadActivity context) {
            super(context);
            activity = AppDetailsActivity.this;
            this.context = context;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Builds a carousel only when no view is passed in and records it at the same
            // position, so download events can find the carousel for a section.
            if (convertView == null) {
                convertView = new AppCarouselView(context, items.get(position).getHeading(),
                        items.get(position).getApplications(), items.get(position).getMoreIntent());
                itemViews.add(position, (AppCarouselView) convertView);
            }
            return convertView;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Inserts at the asked slot when the list is long enough, or appends otherwise. For
         * example, with an empty list, addSection(1, x) appends x at index 0 and reports insertion
         * at 0. With two sections, addSection(0, y) puts y first.
         */
        public final void addSection(int position, ForYouItem item) {
            int adjusted;
            if (items.size() > position) {
                items.add(position, item);
                adjusted = position;
            } else {
                items.add(item);
                adjusted = items.size() - 1;
            }
            notifyItemInserted(adjusted);
        }

        @Override
        public final void onDownloadProgress(ApplicationIdentity item, int status, float progress, long total) {
            for (int i = 0; i < items.size(); i++) {
                ArrayList<ApplicationDetails> details = items.get(i).getApplications();
                for (int j = 0; j < details.size(); j++) {
                    if (details.get(j).getItemId().equals(item.getItemId()) && details.get(j).getSource().equals(item.getSource())) {
                        itemViews.get(i).downloadListener.onDownloadProgress(item, status, progress, total);
                    }
                }
            }
        }
    }
}
