package app.barcode.detect;

import app.ui.binding.Point2;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

/**
 * A located PDF417 symbol. bits and corners are in the detector's rotated frame and go to the
 * decoder; points are the same eight corners in the bitmap's own frame: outer top-left,
 * bottom-left, top-right, bottom-right, then the inner ones in that order.
 */
public final class Pdf417DetectionResult {
    public final BitMatrix bits;
    public final ResultPoint[] corners;
    public final Point2[] points;

    public Pdf417DetectionResult(BitMatrix bits, ResultPoint[] corners, Point2[] points) {
        this.bits = bits;
        this.corners = corners;
        this.points = points;
    }
}
