/*
 * A mutable holder filled field by field by the parser. A frame without a graphic control
 * extension keeps delay 0, dispose 0 and transparency false.
 */
package app.core;

/**
 * One frame of a GIF as {@link GifHeaderParser} finds it: where it sits on the screen, how it is
 * disposed of, its delay, its own colour table if any, and where its LZW data starts.
 */
public class GifFrameInfo {

  /**
   * x and y are the frame's offset within the logical screen; width and height are its own size.
   */
  public int x;
  public int y;
  public int width;
  public int height;
  public boolean interlace;
  public boolean transparency;
  /** Disposal method from the graphic control extension (1 none, 2 background, 3 previous). */
  public int dispose;
  /**
   * The palette index drawn as transparent when transparency is set.
   */
  public int transIndex;
  /** Delay before the next frame, in milliseconds. */
  public int delay;
  /** Offset in the data of the frame's LZW minimum code size byte. */
  public int bufferFrameStart;
  /** Local colour table as ARGB colours, or null when the frame uses the global one. */
  public int[] localColorTable;
}
