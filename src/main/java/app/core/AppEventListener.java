/*
 * Callback contract that receives an app event's key and value strings.
 */
package app.core;

public interface AppEventListener {
  void onAppEvent(String key, String value);
}
