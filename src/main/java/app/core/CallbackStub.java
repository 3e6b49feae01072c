/*
 * Adapts Callback events to a ResultListener. Each event's remote class name, success flag, error
 * code and data are passed on, together with the event wrapped in an EventWrapper.
 */
package app.core;

import android.support.annotation.Keep;

@Keep
public class CallbackStub extends Callback {
  private final ResultListener callback;

  public CallbackStub(ResultListener callback) {
    this.callback = callback;
  }

  @Override
  public void onEvent(ResultEvent event) {
    this.callback.onResult(event.remoteClassName, event.success, event.errorCode, event.data, this.wrapEvent(event));
  }

  /**
   * Builds a new wrapper on every call; wrappers are not cached.
   */
  EventWrapper wrapEvent(ResultEvent event) {
    return new EventWrapper(event);
  }
}
