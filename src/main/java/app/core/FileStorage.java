/*
 * Maps relative names to files under one root directory and opens streams on them, while three
 * nested types decide when queued submissions may go out. The methods that create, delete or open
 * files are synchronized on the instance, so two of them never run at once on one storage object.
 * SubmissionTimePolicy and NetworkPolicy share the SubmissionPolicy pair of calls: isSubmissionDue
 * answers from elapsed time or from current connectivity, and recordSubmission reports the outcome
 * afterwards. SubmissionDelays only turns two configured wait times into milliseconds when it is
 * built.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileStorage implements Storage {
  /**
   * Base directory for every relative name or path passed to getDir and getFile; only the
   * one-argument constructor sets it, and nothing changes it afterwards.
   */
  private File root;

  @SuppressWarnings("unused") public FileStorage() { }

  public FileStorage(File root) {
    this.root = root;
  }

  /**
   * mkdirs returns false both when the directory was already there and when creation failed, so
   * isDirectory tells the two apart. The result is null only when no directory exists at that path
   * afterwards, for instance because a regular file holds the name.
   */
  @Override public final synchronized File getDir(String name) {
    File result = new File(root, name);
    if (!result.mkdirs() && !result.isDirectory()) return null;
    return result;
  }

  /**
   * Only builds the path under root and does not create or check anything on disk, which is why
   * this method needs no lock; createFile or the stream methods do the file system work.
   */
  @Override public final File getFile(String path) {
    return new File(root, path);
  }

  /**
   * Returns the file when it was just created or already existed as a regular file, and null when
   * the path names something else, such as a directory. Errors reported by createNewFile propagate
   * as IOException instead of becoming null.
   */
  @Override public final synchronized File createFile(File file) throws IOException {
    if (!file.createNewFile() && !file.isFile()) return null;
    return file;
  }

  @Override public final synchronized boolean deleteFile(File file) {
    // An already absent file counts as deleted, so a second call also returns true; false means
    // the path still exists after the attempt, as with a non-empty directory.
    return file.delete() || !file.exists();
  }

  @Override
  public final synchronized InputStream openInputStream(File file)
      throws FileNotFoundException {
    // Throws FileNotFoundException when the file is missing or unreadable. The caller owns the
    // stream and must close it, and only the opening is synchronized, not the later reads.
    return new FileInputStream(file);
  }

  @Override
  public final synchronized OutputStream openOutputStream(File file)
      throws FileNotFoundException {
    // Opens in append mode, so earlier contents are kept and new bytes go to the end. The file is
    // created when absent, but its parent directory must already exist; the caller must close the
    // stream.
    return new FileOutputStream(file, true);
  }

  /**
   * Allows a submission once the wait time has elapsed since the last recorded submission.
   */
  public static final class SubmissionTimePolicy implements SubmissionPolicy {
    public static final int AdsAttrs_adSize;
    public static final int AdsAttrs_adSizes;
    public static final int AdsAttrs_adUnitId;
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] AdsAttrs;
    public static final int[] LoadingImageView;
    public static final int[] SignInButton;

    static {
      AdsAttrs_adSize = 0;
      AdsAttrs_adSizes = 1;
      AdsAttrs_adUnitId = 2;
      AdsAttrs = new int[]{cm.aptoide.pt.dataprovider.R.attr.adSize, cm.aptoide.pt.dataprovider.R.attr.adSizes, cm.aptoide.pt.dataprovider.R.attr.adUnitId};
      LoadingImageView = new int[]{cm.aptoide.pt.dataprovider.R.attr.circleCrop,
          cm.aptoide.pt.dataprovider.R.attr.imageAspectRatio,
          cm.aptoide.pt.dataprovider.R.attr.imageAspectRatioAdjust};
      SignInButton = new int[]{cm.aptoide.pt.dataprovider.R.attr.buttonSize,
          cm.aptoide.pt.dataprovider.R.attr.colorScheme,
          cm.aptoide.pt.dataprovider.R.attr.scopeUris};
    }

    /**
     * Epoch milliseconds of the last successful submission as persisted in preferences, or 0 when
     * none was ever recorded.
     */
    private Long submissionTime;
    /**
     * Minimum gap before the next submission, in milliseconds, because it is compared against a
     * difference of currentTimeMillis values.
     */
    private Long waitTime;
    private EventContext config;

    @SuppressWarnings("unused") public SubmissionTimePolicy() { }

    public SubmissionTimePolicy(EventContext config, Long waitTime) {
      this.config = config;
      this.waitTime = waitTime;
      // Reads the stored time only once, so this instance does not see a time that another
      // instance records later under the same key. With the default of 0 the check compares
      // waitTime against the full epoch time.
      this.submissionTime = config.getEnvironment().getPreferences().getLong("SubmissionTimePolicy.submissionTime", 0L);
    }

    @Override public final boolean isSubmissionDue() {
      // The comparison is strict: with submissionTime 10000 and waitTime 5000 the result is false
      // at 15000 and true from 15001. Both Long fields must already be set, as the two-argument
      // constructor does.
      return System.currentTimeMillis() - submissionTime.longValue() > waitTime.longValue();
    }

    @Override public final void recordSubmission(boolean success) {
      // Only a success moves the clock forward; after a failure submissionTime stays where it was,
      // so the policy keeps reporting due and the next attempt is not held back.
      if (success) {
        submissionTime = System.currentTimeMillis();
        // Persisting under the key the constructor reads lets a later instance resume the wait, so
        // the two key strings must stay identical.
        config.getEnvironment().getPreferences().putLong("SubmissionTimePolicy.submissionTime", submissionTime.longValue());
      }
    }
  }

  /**
   * Holds the forced and background submission wait times, configured in seconds and kept in
   * milliseconds.
   */
  public static final class SubmissionDelays {
    public static final int accept;
    public static final int common_google_play_services_enable_button;
    public static final int common_google_play_services_enable_text;
    public static final int common_google_play_services_enable_title;
    public static final int common_google_play_services_install_button;
    public static final int common_google_play_services_install_text;
    public static final int common_google_play_services_install_title;
    public static final int common_google_play_services_notification_ticker;
    public static final int common_google_play_services_unknown_issue;
    public static final int common_google_play_services_unsupported_text;
    public static final int common_google_play_services_update_button;
    public static final int common_google_play_services_update_text;
    public static final int common_google_play_services_update_title;
    public static final int common_google_play_services_updating_text;
    public static final int common_google_play_services_wear_update_text;
    public static final int common_open_on_phone;
    public static final int common_signin_button_text = cm.aptoide.pt.dataprovider.R.string.common_signin_button_text;
    public static final int common_signin_button_text_long = cm.aptoide.pt.dataprovider.R.string.common_signin_button_text_long;
    public static final int create_calendar_message;
    public static final int create_calendar_title;
    public static final int debug_menu_ad_information;
    public static final int debug_menu_creative_preview;
    public static final int debug_menu_title;
    public static final int debug_menu_troubleshooting;
    public static final int decline;
    public static final int store_picture_message;
    public static final int store_picture_title;

    static {
      accept = cm.aptoide.pt.dataprovider.R.string.accept;
      common_google_play_services_enable_button = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_enable_button;
      common_google_play_services_enable_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_enable_text;
      common_google_play_services_enable_title = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_enable_title;
      common_google_play_services_install_button = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_install_button;
      common_google_play_services_install_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_install_text;
      common_google_play_services_install_title = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_install_title;
      common_google_play_services_notification_ticker = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_notification_ticker;
      common_google_play_services_unknown_issue = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_unknown_issue;
      common_google_play_services_unsupported_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_unsupported_text;
      common_google_play_services_update_button = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_update_button;
      common_google_play_services_update_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_update_text;
      common_google_play_services_update_title = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_update_title;
      common_google_play_services_updating_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_updating_text;
      common_google_play_services_wear_update_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_wear_update_text;
      common_open_on_phone = cm.aptoide.pt.dataprovider.R.string.common_open_on_phone;
      create_calendar_message = cm.aptoide.pt.dataprovider.R.string.create_calendar_message;
      create_calendar_title = cm.aptoide.pt.dataprovider.R.string.create_calendar_title;
      debug_menu_ad_information = cm.aptoide.pt.dataprovider.R.string.debug_menu_ad_information;
      debug_menu_creative_preview = cm.aptoide.pt.dataprovider.R.string.debug_menu_creative_preview;
      debug_menu_title = cm.aptoide.pt.dataprovider.R.string.debug_menu_title;
      debug_menu_troubleshooting = cm.aptoide.pt.dataprovider.R.string.debug_menu_troubleshooting;
      decline = cm.aptoide.pt.dataprovider.R.string.decline;
      store_picture_message = cm.aptoide.pt.dataprovider.R.string.store_picture_message;
      store_picture_title = cm.aptoide.pt.dataprovider.R.string.store_picture_title;
    }

    public EventContext config;
    public boolean background;
    public long forceWaitMillis;
    private long backgroundWaitMillis;

    @SuppressWarnings("unused") public SubmissionDelays() { }

    public SubmissionDelays(EventContext config, boolean background) {
      this.config = config;
      this.background = background;
      // With the default of 60 this gives 60000 milliseconds; a configured 5 gives 5000.
      forceWaitMillis =
          1000 * config.getConfig().getLong("forceSubmissionWaitTime", 60L);
      // Becomes 0 milliseconds when the configuration has no such key.
      backgroundWaitMillis =
          1000 * config.getConfig().getLong("backgroundSubmissionWaitTime", 0L);
    }
  }

  /**
   * Allows delivery only while connected; over mobile networks only when WAN delivery is allowed.
   */
  public static final class NetworkPolicy implements SubmissionPolicy {
    public static final int common_full_open_on_phone;
    public static final int common_google_signin_btn_icon_dark = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark;
    public static final int common_google_signin_btn_icon_dark_disabled = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark_disabled;
    public static final int common_google_signin_btn_icon_dark_focused = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark_focused;
    public static final int common_google_signin_btn_icon_dark_normal = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark_normal;
    public static final int common_google_signin_btn_icon_dark_pressed = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark_pressed;
    public static final int common_google_signin_btn_icon_light = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light;
    public static final int common_google_signin_btn_icon_light_disabled = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light_disabled;
    public static final int common_google_signin_btn_icon_light_focused = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light_focused;
    public static final int common_google_signin_btn_icon_light_normal = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light_normal;
    public static final int common_google_signin_btn_icon_light_pressed = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light_pressed;
    public static final int common_google_signin_btn_text_dark = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark;
    public static final int common_google_signin_btn_text_dark_disabled = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark_disabled;
    public static final int common_google_signin_btn_text_dark_focused = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark_focused;
    public static final int common_google_signin_btn_text_dark_normal = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark_normal;
    public static final int common_google_signin_btn_text_dark_pressed = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark_pressed;
    public static final int common_google_signin_btn_text_light = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light;
    public static final int common_google_signin_btn_text_light_disabled = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light_disabled;
    public static final int common_google_signin_btn_text_light_focused = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light_focused;
    public static final int common_google_signin_btn_text_light_normal = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light_normal;
    public static final int common_google_signin_btn_text_light_pressed = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light_pressed;

    static {
      common_full_open_on_phone = cm.aptoide.pt.dataprovider.R.drawable.common_full_open_on_phone;
    }

    /**
     * Fetched once from the environment in the constructor; isSubmissionDue asks this same object
     * on every check.
     */
    private NetworkState networkState;
    /**
     * Mobile delivery needs both this flag and the allowWANEventDelivery setting to be true.
     */
    private boolean wanAllowed;
    private EventContext config;

    @SuppressWarnings("unused") public NetworkPolicy() { }

    public NetworkPolicy(EventContext config, boolean wanAllowed) {
      this.config = config;
      this.networkState = config.getEnvironment().getNetworkState();
      this.wanAllowed = wanAllowed;
    }

    @Override public final boolean isSubmissionDue() {
      // The setting is read again on every call, so a configuration change takes effect at the
      // next check; it counts as true when the key is absent.
      boolean persistent = config.getConfig().getBoolean("allowWANEventDelivery", Boolean.TRUE).booleanValue();
      boolean wan = persistent && wanAllowed;
      // A Wi-Fi or wired link always qualifies once connected, and mobile only when wan is true.
      // Connected over mobile with the setting true but wanAllowed false gives false, and without
      // a connection the result is false whatever the link type.
      return networkState.isConnected() && (networkState.isWifi()
          || networkState.isWired()
          || (networkState.isMobile() && wan));
    }

    /**
     * Network eligibility does not depend on past submissions, so the outcome is ignored.
     */
    @Override public final void recordSubmission(boolean success) {
    }
  }
}
