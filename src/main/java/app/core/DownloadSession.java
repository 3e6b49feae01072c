package app.core;

import android.app.Activity;
import android.content.Intent;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

/**
 * Holds one download's context. The fields mirror download_session columns: session_id,
 * package_name, source, source_type, sub_source_type, query.
 */
public final class DownloadSession {

  public ApplicationIdentity[] identities;
  public String sessionId;
  public String packageName;
  public String source;
  public String sourceType;
  public String subSourceType;
  public String query;

  public DownloadSession(ApplicationIdentity[] identities, String sessionId, String packageName,
      String source, String sourceType, String subSourceType, String query) {
    this.identities = identities;
    this.sessionId = sessionId;
    this.packageName = packageName;
    this.source = source;
    this.sourceType = sourceType;
    this.subSourceType = subSourceType;
    this.query = query;
  }

  /**
   * The session a pushed intent opens the event wizard with, read from its extras as a push's
   * direct data carries them (strings): the push's notificationId is the session id, the store
   * items are the comma-separated itemIds. The wizard reuses the other fields for its look:
   * source = title (EXTRA_TITLE), subSourceType = title colour (titleColor), sourceType =
   * description (EXTRA_TEXT), query = description colour (textColor), packageName = background
   * image URL (imageUrl, empty for none).
   */
  public static DownloadSession fromIntent(Activity activity) {
    Intent intent = activity.getIntent();
    ArrayList<ApplicationIdentity> identities = new ArrayList<>();
    for (String itemId : extra(intent, "itemIds", "").split(",")) {
      if (!itemId.trim().isEmpty()) {
        identities.add(new ApplicationIdentity(itemId.trim(), "indus"));
      }
    }
    return new DownloadSession(identities.toArray(new ApplicationIdentity[identities.size()]),
        extra(intent, "notificationId", ""), extra(intent, "imageUrl", ""),
        extra(intent, Intent.EXTRA_TITLE, ""), extra(intent, Intent.EXTRA_TEXT, ""),
        extra(intent, "titleColor", "#000000"), extra(intent, "textColor", "#000000"));
  }

  private static String extra(Intent intent, String name, String absent) {
    String value = intent.getStringExtra(name);
    return value != null ? value : absent;
  }
}
