/*
 * Holds the wizard's values in public mutable fields. fromIntent fills them from the launching
 * activity's intent and gives every missing extra a default, so none of the strings it sets is
 * null.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

/**
 * What the event wizard shows: the store items offered, the session id, and the wizard's title,
 * description, their colours and its background image.
 */
public final class EventWizardConfig {

  public ApplicationIdentity[] identities;
  public String sessionId;
  public String imageUrl;
  public String title;
  public String description;
  public String titleColor;
  public String descriptionColor;

  public EventWizardConfig(ApplicationIdentity[] identities, String sessionId, String imageUrl,
      String title, String description, String titleColor, String descriptionColor) {
    this.identities = identities;
    this.sessionId = sessionId;
    this.imageUrl = imageUrl;
    this.title = title;
    this.description = description;
    this.titleColor = titleColor;
    this.descriptionColor = descriptionColor;
  }

  /**
   * The config a pushed intent opens the event wizard with, read from its extras as a push's
   * direct data carries them (strings): the push's notificationId is the session id, the store
   * items are the comma-separated itemIds, then the title (EXTRA_TITLE), title colour
   * (titleColor), description (EXTRA_TEXT), description colour (textColor) and background
   * image URL (imageUrl, empty for none).
   */
  public static EventWizardConfig fromIntent(Activity activity) {
    Intent intent = activity.getIntent();
    ArrayList<ApplicationIdentity> identities = new ArrayList<>();
    // With no itemIds extra, the split yields one empty string, which the check skips, so the
    // array is empty. The value "a, ,b " yields identities for a and b only.
    for (String itemId : extra(intent, "itemIds", "").split(",")) {
      if (!itemId.trim().isEmpty()) {
        // Every identity gets the source "indus" as it stands.
        identities.add(new ApplicationIdentity(itemId.trim(), "indus"));
      }
    }
    return new EventWizardConfig(identities.toArray(new ApplicationIdentity[identities.size()]),
        extra(intent, "notificationId", ""), extra(intent, "imageUrl", ""),
        extra(intent, Intent.EXTRA_TITLE, ""), extra(intent, Intent.EXTRA_TEXT, ""),
        extra(intent, "titleColor", "#000000"), extra(intent, "textColor", "#000000"));
  }

  private static String extra(Intent intent, String name, String absent) {
    // getStringExtra returns null both for an absent extra and for one stored under a non-String
    // type, so either case takes the default.
    String value = intent.getStringExtra(name);
    return value != null ? value : absent;
  }
}
