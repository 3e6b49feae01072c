/*
 * Holds the supported locale codes in a lazily created singleton, reads named values from the
 * system settings provider, and looks up the device language once from a system property,
 * defaulting to "hi" and caching it for the rest of the process.
 */
package com.zenreren.language.utils;

import android.content.Context;
import android.provider.Settings;

import app.core.ServiceStarter;

public final class Phone {
  
  private static Phone instance;
  
  public static enum PhoneLocale {
    Gujarati, Hindi, Marathi, Telugu, Tamil, Bengali, Malayalam, Punjabi,
    Oriya, Kannada, Assamese, Urdu
  }

  private static String cachedLanguage = null;
  
  /**
   * Codes are listed in the same order as the PhoneLocale constants.
   */
  public String[] localeCodes = { "gu", "hi", "mr", "te", "ta", "bn", "ml", "pa", "or", "kn", "as", "ur" };
  private Phone() {
  }
  
  public static Phone getInstance() {
    if (instance == null) {
      instance = new Phone();
    }
    return instance;
  }
  
  public static String getSystemSetting(String setting, Context context) {
    return Settings.System.getString(context.getContentResolver(), setting);
  }
  
  public static String getLanguage(Context context) {
    if (cachedLanguage == null)
      cachedLanguage = ServiceStarter.getSystemProperty(context, "ro.firstouch.language", "hi");
    return cachedLanguage;
  }
}
