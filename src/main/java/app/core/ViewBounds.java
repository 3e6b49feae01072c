/*
 * Immutable rectangle with a layer number. It is built from left, top, width and height, and
 * stores right and bottom as left + width and top + height. For example, left 10 and width 30 give
 * right 40.
 */
package app.core;

import android.support.annotation.Keep;

@Keep
public class ViewBounds {
  private final int layer;
  private final float right;
  private final float bottom;
  private final float left;
  private final float top;

  public ViewBounds(float left, float top, float width, float height, int layer) {
    this.left = left;
    this.top = top;
    this.right = left + width;
    this.bottom = top + height;
    this.layer = layer;
  }

  int getLayer() {
    return this.layer;
  }

  float getRight() {
    return this.right;
  }

  float getBottom() {
    return this.bottom;
  }

  float getLeft() {
    return this.left;
  }

  float getTop() {
    return this.top;
  }
}
