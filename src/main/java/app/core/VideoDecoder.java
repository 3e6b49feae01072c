/*
 * Keeps the frame time handed to Glide's decoder in a public field that callers can read back; the
 * no-argument constructor records -1 for it.
 */
package app.core;

import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

/**
 * Glide's {@link VideoBitmapDecoder} with the time of the frame it takes in view:
 * {@link #frameTimeMicros} is negative when the retriever picks the frame itself.
 */
public class VideoDecoder extends VideoBitmapDecoder {

  public final int frameTimeMicros;

  public VideoDecoder() {
    super();
    frameTimeMicros = -1;
  }

  public VideoDecoder(int frameTimeMicros) {
    super(frameTimeMicros);
    this.frameTimeMicros = frameTimeMicros;
  }
}
