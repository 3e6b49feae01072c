/*
 * For a header built by the parser, frameCount always equals frames.size(), as both change
 * together. bgColor stays 0 when there is no global table.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * What a GIF's header and frame blocks say, as {@link GifHeaderParser} reads them and
 * {@link GifFrameDecoder} uses them: the logical screen size, the global colour table with its
 * background colour, and the frames in order.
 */
public class GifHeader {

  public int frameCount;
  public List<GifFrameInfo> frames = new ArrayList<>();
  /** Global colour table as ARGB colours, or null when the GIF has none. */
  public int[] gct;
  public int width;
  public int height;
  public int bgIndex;
  public int bgColor;

  public GifHeader() {
  }
}
