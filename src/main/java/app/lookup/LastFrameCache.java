package app.lookup;

import com.google.zxing.common.DecoderResult;

/**
 * The last PDF417 symbol decoded and when (System.nanoTime); the scanner drops it after a second
 * without a detection.
 */
public final class LastFrameCache {
    public DecoderResult frame;
    public long timestamp;
}
