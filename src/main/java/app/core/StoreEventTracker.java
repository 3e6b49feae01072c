/*
 * Sends analytics events for store actions through one EventHandler from ServiceFactory. Each log
 * method creates an Event by name and fills its attributes from the arguments and from
 * ApplicationDetails looked up by identity. Download and install reports also use the
 * DownloadSessionStore record that logAppDetailsOpened or logInstall stored for the app, and hand
 * the event to the sender. The context and collaborators are static and set once by getInstance.
 * Paid-app install reports finish on a separate thread, and completed or failed installs also
 * start a procurement call.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.serviceclient.ServiceFactory;
import com.zenreren.servicelib.Event;

import java.util.Locale;

/**
 * Holds one shared tracker. Every static log method reads the static fields set in the
 * constructor, so getInstance must have run once before any of them is called.
 */
public final class StoreEventTracker {
    /**
     * volatile, so a thread that sees a non-null instance at the unlocked check also sees a fully
     * built tracker.
     */
    private static volatile StoreEventTracker instance = null;
    /**
     * Used only by getInstance to guard creation.
     */
    private static final Object lock = new Object();
    /**
     * The first caller's context, used by every log method and by the paid-app callback.
     */
    private static Context context;
    /**
     * Every event built below ends with a handleEvent call on this sender.
     */
    private static EventHandler eventSender;
    /**
     * Only its context is used, for the category lookup in logCategoryLaunch.
     */
    private static CategoryRepository categories;
    /**
     * Finds app details by identity for most log methods, and runs the paid check in logInstall.
     */
    private static AppDataLoader appDataLoader;

    /**
     * Assigns the static fields. Only the first getInstance call gets here, so later calls never
     * replace the stored context or collaborators.
     */
    private StoreEventTracker(Context ctx) {
        context = ctx;
        eventSender = ServiceFactory.getAnalyticsClient(ctx);
        categories=new CategoryRepository(context);
        appDataLoader=new AppDataLoader(context);
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check keeps two
     * threads that both passed the outer check from building two trackers.
     */
    public static StoreEventTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StoreEventTracker(context);
                }
            }
        }

        return instance;
    }

    /**
     * Sends an AB_LIFECYCLE event titled APP_STARTED. The caller's source and language are
     * passed through unchanged.
     */
    public static void logAppStarted(String source, String language) {
        // The Event is created for the stored context. Its attributes map is filled before
        // handleEvent sends it.
        Event event = ServiceFactory.createEvent(context, "AB_LIFECYCLE");
        event.attributes.put("title", "APP_STARTED");
        event.attributes.put("source", source);
        event.attributes.put("appLanguage", language);
        eventSender.handleEvent(event);

    }


    /**
     * Nothing is sent when no details are found for the identity.
     */
    public static void logOpen(ApplicationIdentity identity, String usageSessionId) {
        // Only details are needed here, not a stored session. The usage session id is whatever the
        // caller passes.
        ApplicationDetails details = appDataLoader.findDetails(identity);
        if (details != null) {
            Event event = ServiceFactory.createEvent(context, "ONCLICK_OPEN");
            event.attributes.put("title", "OPEN");
            String itemId = identity.getItemId();
            event.attributes.put("itemId", itemId);
            event.attributes.put("appSource", identity.getSource());
            event.attributes.put("packageName", details.getPackageName());
            event.attributes.put("usageSessionId", usageSessionId);
            eventSender.handleEvent(event);

        }
    }

    /**
     * Instance method, unlike the other loggers, because the paid-app callback keeps a reference
     * to this tracker. An event is sent only if a download session already exists and details are
     * found. When there is no session, this call only stores one (if details are found) and
     * reports nothing.
     */
    public final void logInstall(ApplicationIdentity identity, String source,
                           String sourceType, String subSourceType, String queryText,
                           int appIndex) {
        // Details and session are looked up before anything is saved. Both decide what follows.
        ApplicationDetails details = appDataLoader.findDetails(identity);
        DownloadSessionStore downloadSessionStore = DownloadSessionStore.getInstance(context);
        DownloadSessionStore.SessionRecord sessionRecord = downloadSessionStore.findSession(identity);
        if (sessionRecord == null && details != null) {
            // No session recorded yet: store one for later reports
            DownloadSessionStore store = DownloadSessionStore.getInstance(context);
            // The stored install type is "update" when AppUtils.needsUpdate reports an update,
            // otherwise "firstTime". Later reports use that stored value to pick their titles.
            store.saveSession(identity, DeviceIdGenerator.createUniqueId(context), source, sourceType, subSourceType, queryText,
                    String.valueOf(details.isSilent()),
                    AppUtils.needsUpdate(context, details) ? "update" : "firstTime",
                    String.valueOf(System.currentTimeMillis()));
        }
        if (sessionRecord != null && details != null) {
            Event event = ServiceFactory.createEvent(context, "ONCLICK_INSTALL");
            // "firstTime" sessions split into free and paid. Any other stored type is reported
            // with the title "update".
            if (sessionRecord.installType.equals("firstTime")) {
                if (!details.isPaid()) {
                    event.attributes.put("title", "FREEAPP_INSTALL");
                    String itemId = identity.getItemId();
                    event.attributes.put("itemId", itemId);
                    event.attributes.put("appSource", identity.getSource());
                    event.attributes.put("packageName", details.getPackageName());
                    event.attributes.put("source", source);
                    event.attributes.put("sourceType", sourceType);
                    event.attributes.put("subSourceType", subSourceType);
                    event.attributes.put("search_query", sessionRecord.query);
                    event.attributes.put("installType", sessionRecord.installType);
                    event.attributes.put("price", details.getPrice());
                    event.attributes.put("downloadSize", details.getApkSize());
                    event.attributes.put("category", details.getCategoryId());
                    // The int index is sent in double form, so position 3 becomes "3.0". The other
                    // loggers that send an index use the same format.
                    event.attributes.put("index", Double.toString(appIndex));
                    // The session's stored id is sent as usageSessionId, not a fresh one.
                    event.attributes.put("usageSessionId", sessionRecord.sessionId);
                    eventSender.handleEvent(event);
                } else {
                    // Paid app: the title depends on whether it was already bought, checked off the main thread
                    AppDataLoader.BooleanCallback listener = new AppDataLoader.BooleanCallback() {
                        private StoreEventTracker tracker;
                        private Event pendingEvent;
                        private ApplicationIdentity pendingIdentity;
                        private ApplicationDetails pendingDetails;
                        private String pendingSource;
                        private String pendingSourceType;
                        private String pendingSubSourceType;
                        private DownloadSessionStore.SessionRecord session;
                        private int index;
                        {
                            // The instance initializer copies the effectively final parameters and
                            // locals, so the callback keeps exactly what logInstall received even
                            // after it returns.
                            this.tracker = StoreEventTracker.this;
                            this.pendingEvent = event;
                            this.pendingIdentity = identity;
                            this.pendingDetails = details;
                            this.pendingSource = source;
                            this.pendingSourceType = sourceType;
                            this.pendingSubSourceType = subSourceType;
                            this.session = sessionRecord;
                            this.index = appIndex;
                        }

                        @Override
                        public final void onPaidResult(Boolean result) {
                            // A null result sends no event. True is reported as
                            // PAIDAPP_ALREADYPAID and false as PAIDAPP_STARTPAYMENT.
                            if (result != null) {
                                if (result) {
                                    this.pendingEvent.attributes.put("title", "PAIDAPP_ALREADYPAID");
                                } else {
                                    this.pendingEvent.attributes.put("title", "PAIDAPP_STARTPAYMENT");
                                }
                                this.pendingEvent.attributes.put("itemId", this.pendingIdentity.getItemId());
                                this.pendingEvent.attributes.put("appSource", this.pendingIdentity.getSource());
                                this.pendingEvent.attributes.put("packageName", this.pendingDetails.getPackageName());
                                this.pendingEvent.attributes.put("source", this.pendingSource);
                                this.pendingEvent.attributes.put("sourceType", this.pendingSourceType);
                                this.pendingEvent.attributes.put("subSourceType", this.pendingSubSourceType);
                                this.pendingEvent.attributes.put("search_query", this.session.query);
                                this.pendingEvent.attributes.put("installType", this.session.installType);
                                this.pendingEvent.attributes.put("price", this.pendingDetails.getPrice());
                                this.pendingEvent.attributes.put("downloadSize", this.pendingDetails.getApkSize());
                                this.pendingEvent.attributes.put("category", this.pendingDetails.getCategoryId());
                                this.pendingEvent.attributes.put("index", Double.toString(this.index));
                                this.pendingEvent.attributes.put("usageSessionId", this.session.sessionId);
                                // Sent from whatever thread runs onPaidResult, through the shared
                                // static sender.
                                eventSender.handleEvent(this.pendingEvent);
                            }
                        }
                    };
                    // The paid check runs on a new thread. logInstall returns before the paid
                    // event is built and sent.
                    Thread asyncTask = new Thread(new PaidStatusRunnable(appDataLoader, identity, listener));
                    asyncTask.start();

                }
            } else {

                // Same keys as the free-install event; only the title differs.
                event.attributes.put("title", "update");
                String itemId=identity.getItemId();
                event.attributes.put("itemId", itemId);
                String appSource=identity.getSource();
                event.attributes.put("appSource", appSource);
                String packageName = details.getPackageName();
                event.attributes.put("packageName", packageName);
                event.attributes.put("source", source);
                event.attributes.put("sourceType", sourceType);
                event.attributes.put("subSourceType", subSourceType);
                event.attributes.put("search_query", sessionRecord.query);
                event.attributes.put("installType", sessionRecord.installType);
                String price = details.getPrice();
                event.attributes.put("price", price);
                event.attributes.put("downloadSize",details.getApkSize());
                event.attributes.put("category", details.getCategoryId());
                // Same double-text index as the free branch: position 3 is sent as "3.0".
                event.attributes.put("index", Double.toString(appIndex));
                event.attributes.put("usageSessionId", sessionRecord.sessionId);
                eventSender.handleEvent(event);

            }

        }
    }

    /**
     * The event name is eventName in upper case. This calls createSessionId, while most other
     * screen events call getSessionId.
     */
    public static void logShown(String eventName, String action, String onlineFlag) {
        Event event = ServiceFactory.createEvent(context, eventName.toUpperCase());
        // A new session id is created for this event rather than the current one being read.
        String sessionId = DeviceIdGenerator.createSessionId(context);
        event.attributes.put("appSessionId", sessionId);
        event.attributes.put("subSourceType", action);
        // For example logShown("home", "menu", "1") sends event HOME with subSourceType "menu",
        // action "shown" and onlineFlag "1".
        event.attributes.put("action", "shown");
        event.attributes.put("onlineFlag", onlineFlag);
        eventSender.handleEvent(event);
    }

    /**
     * The attribute key is derived from the name, so "Home" is sent as event "HOME" with key
     * "home_net_on".
     */
    public static void logNetworkOn(String eventName, String onlineFlag) {
        Event event = ServiceFactory.createEvent(context, eventName.toUpperCase());
        // Lower-cased here and upper-cased for the event name, so "Home" and "HOME" produce the
        // same event.
        String key = eventName.toLowerCase() + "_net_on";
        event.attributes.put(key, onlineFlag);
        String sessionId = DeviceIdGenerator.getSessionId(context);
        event.attributes.put("appSessionId", sessionId);
        eventSender.handleEvent(event);
    }


    /**
     * Each null argument is replaced by a placeholder string, so all three keys are always present
     * in the event.
     */
    public static void logActionEvent(String label, String onlineFlag, String itemId, String downloadFlag, String actionLabel) {
        String onlineFlagValue = onlineFlag == null ? "noOnlineFlag" : onlineFlag;
        String itemIdValue = itemId == null ? "noItemId" : itemId;
        String downloadFlagValue = downloadFlag == null ? "noDownloadFlag" : downloadFlag;

        // The event name comes from actionLabel, upper-cased, and label becomes the action
        // attribute. actionLabel, unlike the other three, has no placeholder and must not be null.
        Event event = ServiceFactory.createEvent(context, actionLabel.toUpperCase());
        event.attributes.put("action", label);
        String appSessionId = DeviceIdGenerator.getSessionId(context);
        event.attributes.put("appSessionId", appSessionId);
        event.attributes.put("onlineFlag", onlineFlagValue);
        event.attributes.put("itemId", itemIdValue);
        event.attributes.put("downloadFlag", downloadFlagValue);
        eventSender.handleEvent(event);
    }


    public static void logUninstall(ApplicationIdentity identity,
                                    String usageSessionId) {
        // Needs only details, not a stored session. The usage session id is the caller's.
        ApplicationDetails details = appDataLoader.findDetails(identity);
        if (details != null) {
            Event event = ServiceFactory.createEvent(context, "ONCLICK_UNINSTALL");
            event.attributes.put("title", "APP_UNINSTALL");
            String itemId=identity.getItemId();
            event.attributes.put("itemId", itemId);
            event.attributes.put("appSource", identity.getSource());
            event.attributes.put("packageName", details.getPackageName());
            event.attributes.put("usageSessionId", usageSessionId);
            eventSender.handleEvent(event);

        }
    }

    /**
     * The third argument is sent as subSourceType and the second as action.
     */
    public static void logEventAction(String eventName, String action, String subSourceType) {
    // Reads the current session id rather than creating one, unlike logShown and logRejected.
    Event event = ServiceFactory.createEvent(context, eventName.toUpperCase());
    event.attributes.put("action", action);
    String appSessionId = DeviceIdGenerator.getSessionId(context);
    event.attributes.put("appSessionId", appSessionId);
    event.attributes.put("subSourceType", subSourceType);
    eventSender.handleEvent(event);
}

    /**
     * onlineFlag is the four-letter string "null", not a null value. Like logShown, this creates a
     * session id rather than reading one.
     */
    public static void logRejected(String eventName, String action) {
        Event event=ServiceFactory.createEvent(context, eventName.toUpperCase());
        // A new session id is created for this event.
        String appSessionId=DeviceIdGenerator.createSessionId(context);
        event.attributes.put("appSessionId", appSessionId);
        event.attributes.put("subSourceType", action);
        event.attributes.put("action","rejected");
        event.attributes.put("onlineFlag","null");
        eventSender.handleEvent(event);
    }


    public static void logConnectionPrompt(String button, String action) {
        // The event name is fixed and mixed-case, not upper-cased like the names callers pass
        // elsewhere.
        Event event=ServiceFactory.createEvent(context, "AB_Connection_prompt");
        event.attributes.put("buttonPressed", button);
        String appSessionId=DeviceIdGenerator.getSessionId(context);
        event.attributes.put("appSessionId", appSessionId);
        event.attributes.put("subSourceType", action);
        eventSender.handleEvent(event);
    }

    /**
     * A null ANDROID_ID is replaced with "placeholder", so the key is never missing.
     */
    public static void logGoogleIdentifier() {
        Event event = ServiceFactory.createEvent(context, "GOOGLEIDENTIFIER");
        // Three attributes: advertising id, Android id and whether notifications are enabled. The
        // advertising id is sent as AppUtils returns it.
        String advId = AppUtils.getAdvertisingId(context);
        event.attributes.put("googleAdvertiseId", advId);
        // The fully qualified name and the imported Settings refer to the same class.
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "placeholder";
        }
        event.attributes.put("androidId", androidId);
        // String concatenation turns the boolean into "true" or "false".
        String value = NotificationManagerCompat.from(context).areNotificationsEnabled() + "";
        event.attributes.put("notificationsEnabled", value);
        eventSender.handleEvent(event);

    }

    public static void logRetryInternet() {
        // A fixed event with only a title.
        Event event = ServiceFactory.createEvent(context, "ONCLICK_RETRY_INTERNET");
        event.attributes.put("title", "RETRY_INTERNET");
        eventSender.handleEvent(event);

    }

    /**
     * Sends the event first, then stores the download session. logInstall, logDownloadStart,
     * logDownloadReport, logCancelDownload and logInstallationReport later look this session up,
     * so they report nothing for an app whose session was never stored.
     */
    public static void logAppDetailsOpened(ApplicationIdentity identity, String source,
                                           String sourceType, String subSourceType, String queryText,
                                           int position, String usageSessionId) {
        // Without details, nothing is sent and no session is stored.
        ApplicationDetails details = appDataLoader.findDetails(identity);
        if (details != null) {
            Event event = ServiceFactory.createEvent(context, "APP_DETAILS_OPENED");
            event.attributes.put("title", "OPEN");
            event.attributes.put("source", source);
            event.attributes.put("sourceType", sourceType);
            event.attributes.put("subSourceType", subSourceType);

            event.attributes.put("search_query", queryText);
            event.attributes.put("itemId", identity.getItemId());
            event.attributes.put("appSource", identity.getSource());
            event.attributes.put("packageName", details.getPackageName());
            event.attributes.put("versionCode", details.getVersionCode());
            event.attributes.put("index", Double.toString(position));
            // Paid state is sent as "yes" or "no", not as a boolean string.
            event.attributes.put("paid", details.isPaid() ? "yes" : "no");
            event.attributes.put("category", details.getCategoryId());
            event.attributes.put("usageSessionId", usageSessionId);
            eventSender.handleEvent(event);
            // Stored only after the event is sent. The session carries the caller's
            // usageSessionId, the silent flag as "true" or "false", the install type and the
            // current time in milliseconds as text.
            DownloadSessionStore store = DownloadSessionStore.getInstance(context);
            store.saveSession(identity, usageSessionId, source, sourceType, subSourceType, queryText,
                    String.valueOf(details.isSilent()),
                    AppUtils.needsUpdate(context, details) ? "update" : "firstTime",
                    String.valueOf(System.currentTimeMillis()));

        }
    }

    /**
     * Requires both a stored session and app details.
     */
    public static void logCancelDownload(ApplicationIdentity identity, double downloadPercent, String title) {
        // Session and details are both looked up before the check. Either one missing sends
        // nothing.
        DownloadSessionStore downloadSessionStore = DownloadSessionStore.getInstance(context);
        DownloadSessionStore.SessionRecord sessionRecord = downloadSessionStore.findSession(identity);
        ApplicationDetails details = appDataLoader.findDetails(identity);
        if (sessionRecord != null && details != null) {
            Event event = ServiceFactory.createEvent(context, "ONCLICK_CANCEL_DOWNLOAD");
            // The title is the caller's, unlike most events here, which fix their own title.
            event.attributes.put("title", title);
            String itemId = identity.getItemId();
            event.attributes.put("itemId", itemId);
            String source= identity.getSource();
            event.attributes.put("appSource",source );
            event.attributes.put("packageName", details.getPackageName());
            event.attributes.put("versionCode", details.getVersionCode());
            // Five decimal places, for example 42.123456 becomes "42.12346". Without an explicit
            // Locale, String.format uses the device's default decimal separator.
            String formattedPercent=String.format("%.5f", + downloadPercent);
            event.attributes.put("downloadPercent", formattedPercent);
            // -1 marks an unknown start time. A null or non-numeric stored value makes parseLong
            // throw NumberFormatException, which leaves -1 in place.
            long downloadStartTime = -1L;
            try {
                downloadStartTime = Long.parseLong(sessionRecord.downloadStartTime);
            } catch (NumberFormatException e) {
            }
            // Elapsed milliseconds since the stored start. A start of "1000" with a current time
            // of 4500 sends "3500". The key is left out when the start time is unknown.
            if (downloadStartTime != -1L) {
                String downloadTime=String.valueOf(System.currentTimeMillis() - downloadStartTime);
                event.attributes.put("downloadTime",downloadTime );
            }
            // The session's stored id, not one passed by the caller.
            event.attributes.put("usageSessionId", sessionRecord.sessionId);
            eventSender.handleEvent(event);
        }
    }

    public static void logSearchResults(String query, String result, String searchTime) {
        // All three values are sent exactly as given. No session or details are needed.
        Event event = ServiceFactory.createEvent(context, "SEARCH_RESULTS");
        event.attributes.put("search_query", query);
        event.attributes.put("result", result);
        event.attributes.put("searchTime", searchTime);
        eventSender.handleEvent(event);

    }

    /**
     * The event is sent before any procurement call.
     */
    public static void logInstallationReport(ApplicationIdentity identity, String title, String reason) {
        // Details and session are both required. Nothing is sent, and no procurement starts, when
        // either is missing.
        ApplicationDetails details = appDataLoader.findDetails(identity);
        DownloadSessionStore downloadSessionStore = DownloadSessionStore.getInstance(context);
        DownloadSessionStore.SessionRecord sessionRecord = downloadSessionStore.findSession(identity);
        if (sessionRecord != null && details != null) {
            Event event = ServiceFactory.createEvent(context, "INSTALLATION_REPORT");
            event.attributes.put("title", title);

            // itemId comes from the details here, not from the identity.
            String itemId = details.getItemId();
            event.attributes.put("itemId", itemId);
            String appSource = identity.getSource();
            event.attributes.put("appSource", appSource);
            // Source and query come from the stored session, not from arguments.
            event.attributes.put("source", sessionRecord.source);
            event.attributes.put("search_query", sessionRecord.query);
            event.attributes.put("packageName", details.getPackageName());
            // The silent flag is the stored text: a silent app saved through String.valueOf gives
            // "true".
            event.attributes.put("silent", sessionRecord.silent);
            event.attributes.put("installType", sessionRecord.installType);
            event.attributes.put("reason", reason);
            String usageSessionId = sessionRecord.sessionId;
            event.attributes.put("usageSessionId", usageSessionId);
            eventSender.handleEvent(event);
            // INSTALL_COMPLETE maps to app_installed for "firstTime" and app_updated for any other
            // type. INSTALL_FAILED maps to install_failed or update_failed. Other titles start no
            // procurement.
            if ("INSTALL_COMPLETE".equals(title)) {
                if ("firstTime".equals(sessionRecord.installType)) {
                    // The session record goes to procurement along with the mapped action name.
                    ProcurementHelper.startProcurement(context, identity, "app_installed", sessionRecord);
                } else {
                    ProcurementHelper.startProcurement(context, identity, "app_updated", sessionRecord);
                }
            } else if ("INSTALL_FAILED".equals(title)) {
                if ("firstTime".equals(sessionRecord.installType)) {
                    ProcurementHelper.startProcurement(context, identity, "install_failed", sessionRecord);
                } else {
                    ProcurementHelper.startProcurement(context, identity, "update_failed", sessionRecord);
                }

            }
        }
    }




    /**
     * Requires both a stored session and app details.
     */
    public static void logDownloadReport(ApplicationIdentity identity, String title, String reason) {
        // Same lookups and requirement as the installation report, with download size, price and
        // version code added.
        ApplicationDetails details = appDataLoader.findDetails(identity);
        DownloadSessionStore downloadSessionStore = DownloadSessionStore.getInstance(context);
        DownloadSessionStore.SessionRecord sessionRecord = downloadSessionStore.findSession(identity);
        if (sessionRecord != null && details != null) {
            Event event = ServiceFactory.createEvent(context, "DOWNLOAD_REPORT");
            event.attributes.put("title", title);

            String itemId = details.getItemId();
            event.attributes.put("itemId", itemId);
            String appSource = identity.getSource();
            event.attributes.put("appSource", appSource);
            // Source and query come from the stored session.
            event.attributes.put("source", sessionRecord.source);
            event.attributes.put("search_query", sessionRecord.query);
            event.attributes.put("packageName", details.getPackageName());
            event.attributes.put("versionCode", details.getVersionCode());
            event.attributes.put("downloadSize", details.getApkSize());
            event.attributes.put("price", details.getPrice());
            event.attributes.put("silent", sessionRecord.silent);
            event.attributes.put("installType", sessionRecord.installType);
            event.attributes.put("reason", reason);
            // Same start-time handling as logCancelDownload: -1 or an unparsable value omits
            // downloadTime.
            long downloadStartTime = -1L;
            try {
                downloadStartTime = Long.parseLong(sessionRecord.downloadStartTime);
            } catch (NumberFormatException e) {
            }
            if (downloadStartTime != -1L) {
                String downloadTime = String.valueOf(System.currentTimeMillis() - downloadStartTime);
                event.attributes.put("downloadTime", downloadTime);
            }
            String usageSessionId = sessionRecord.sessionId;
            event.attributes.put("usageSessionId", usageSessionId);
            // A download report starts no procurement, unlike the installation report.
            eventSender.handleEvent(event);
        }
    }

    /**
     * Requires both a stored session and app details. Title and fields mirror the download report,
     * without a reason or timing.
     */
    public static void logDownloadStart(ApplicationIdentity identity) {
        DownloadSessionStore downloadSessionStore = DownloadSessionStore.getInstance(context);
        DownloadSessionStore.SessionRecord sessionRecord = downloadSessionStore.findSession(identity);
        // Session and details are both required, and no elapsed time is measured here.
        ApplicationDetails details = appDataLoader.findDetails(identity);
        if(sessionRecord!=null && details!=null){
            Event event = ServiceFactory.createEvent(context, "DOWNLOAD_START_REPORT");
            // The title is fixed, so callers pass only the identity.
            event.attributes.put("title", "DOWNLOAD_STARTED");
            String itemId= details.getItemId();
            event.attributes.put("itemId", itemId);
            event.attributes.put("appSource", identity.getSource());
            event.attributes.put("packageName", details.getPackageName());
            event.attributes.put("source", sessionRecord.source);
            event.attributes.put("search_query", sessionRecord.query);
            event.attributes.put("versionCode", details.getVersionCode());
            event.attributes.put("downloadSize", details.getApkSize());
            event.attributes.put("price", details.getPrice());
            event.attributes.put("silent", sessionRecord.silent);
            event.attributes.put("installType", sessionRecord.installType);
            event.attributes.put("usageSessionId", sessionRecord.sessionId);
            eventSender.handleEvent(event);


        }
    }

    /**
     * lang_from is the caller's value. lang_to prefers the stored selectedLanguage and falls back
     * to the current default locale's language.
     */
    public static void logLanguageChange(String eventName, String previousLanguage) {
        // The event name is used as given, not upper-cased.
        Event event = ServiceFactory.createEvent(context, eventName);
        event.attributes.put("lang_from", previousLanguage);
        String lang_to = Locale.getDefault().getLanguage();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored language wins over the locale: with locale "en" and a stored "fr", lang_to is
        // "fr".
        lang_to = sharedPreferences.getString("selectedLanguage", lang_to);
        event.attributes.put("lang_to", lang_to);
        // "opened_from_setting" only when localeSelected is stored as true. A missing key counts
        // as false.
        String flag = sharedPreferences.getBoolean("localeSelected", false) ? "opened_from_setting" : "default";
        event.attributes.put("flag", flag);
        eventSender.handleEvent(event);
    }

    public static void logTabClick(String title, String tabName) {
        // Here the caller's title is the event name, and tabName is the only attribute.
        Event event = ServiceFactory.createEvent(context, title);
        event.attributes.put("tabName",tabName );
        eventSender.handleEvent(event);
    }

    /**
     * The name lookup only checks that a matching row exists. The event carries the id, not the
     * name.
     */
    public static void logCategoryLaunch(String categoryId, int position) {
        String category = null;
        String selection = "category_id = ?";
        // The id is bound as a selection argument against ProviderContract's category URI, and
        // only the first matching row is read.
        Cursor cursor = categories.context.getContentResolver().query(ProviderContract.ProviderUris.categoryIdUri, null, selection, new String[]{String.valueOf(categoryId)}, null);
        if(cursor!=null) {
            if (cursor.moveToFirst()) {
                category = cursor.getString(cursor.getColumnIndex("category_name"));
            }
            // The cursor is closed before any event is built. A null cursor or no matching row
            // sends nothing.
            cursor.close();
        }

        if(category!=null){
            Event event = ServiceFactory.createEvent(context, "CATEGORY_LAUNCH");
            event.attributes.put("category", categoryId);
            // The position is sent as double text, like the other index attributes.
            event.attributes.put("index", Double.toString(position));
            eventSender.handleEvent(event);
        }
    }

    public static void logMoreClick(String source, String sourceType, String subSourceType) {
        // A fixed title with the three source fields passed through as given.
        Event event = ServiceFactory.createEvent(context, "ON_MORE_CLICK");
        event.attributes.put("title", "MORE_CLICK");
        event.attributes.put("source", source);
        event.attributes.put("sourceType", sourceType);
        event.attributes.put("subSourceType", subSourceType);
        eventSender.handleEvent(event);

    }

    public static void logSidePanelOption(String label) {
        Event event = ServiceFactory.createEvent(context, "ON_SIDE_PANEL_OPTION_CLICKED");
        // The label is sent as the title of a fixed event.
        event.attributes.put("title", label);
        eventSender.handleEvent(event);
    }

    /**
     * getMessage can return null for exceptions created without a message. The type attribute then
     * holds null.
     */
    public static void logException(Throwable exception) {
        Event event = ServiceFactory.createEvent(context, "APP_BAZAAR_EXCEPTION");
        // Only the message is sent, not the exception's class or stack trace.
        event.attributes.put("type", exception.getMessage());
        eventSender.handleEvent(event);
    }
}
