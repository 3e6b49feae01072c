/*
 * Passes an app event to the wrapped listener, taking the event's key and value from the "name"
 * and "info" parameters.
 */
package app.core;

import android.support.annotation.Keep;
import java.util.Map;

@Keep
public final class AppEventHandler implements EventListener {
  private final AppEventListener listener;

  public AppEventHandler(AppEventListener listener) {
    this.listener = listener;
  }

  @Override
  public final void handleEvent(AdViewContext context, Map<String, String> params) {
    String name = params.get("name");
    // An event without a name is logged as a warning and dropped. A missing "info" entry is passed
    // on as null.
    if(name == null) {
      AdsLogger.warn("App event with no name parameter.");
    } else {
      this.listener.onAppEvent(name, params.get("info"));
    }
  }
}
