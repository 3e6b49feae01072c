/*
 * Returns a new NativeRenderer for the given context on every call; the type and data arguments
 * are ignored.
 */
package app.core;

import android.support.annotation.Keep;

@Keep
public class AdRendererFactory implements RendererFactory {
  @Override
  public Renderer createRenderer(AdViewContext context, int type, String data) {
    return new NativeRenderer(context);
  }
}
