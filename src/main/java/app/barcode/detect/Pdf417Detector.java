package app.barcode.detect;

import app.barcode.common.GrayBitmap;
import app.ui.binding.Point2;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Locates a PDF417 symbol in a thresholded GrayBitmap with the zxing PDF417 detector, which tries
 * the image at 0, 180, 270 and 90 degrees.
 */
public final class Pdf417Detector {

    /**
     * Returns null when no symbol is found. tryHarder goes to the detector as its TRY_HARDER hint;
     * the detector runs on the calling thread, so executor is not used.
     */
    public static Pdf417DetectionResult detect(GrayBitmap bitmap, boolean tryHarder, ThreadPoolExecutor executor) {
        BitMatrix matrix = toBitMatrix(bitmap);
        Map<DecodeHintType, Object> hints = null;
        if (tryHarder) {
            hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        PDF417DetectorResult found;
        try {
            found = Detector.detect(new BinaryBitmap(new ThresholdedBinarizer(bitmap, matrix)), hints, false);
        } catch (NotFoundException e) {
            return null;
        }
        List<ResultPoint[]> symbols = found.getPoints();
        if (symbols == null || symbols.isEmpty())
            return null;
        ResultPoint[] corners = symbols.get(0);
        Point2[] points = new Point2[corners.length];
        for (int i = 0; i < corners.length; i++) {
            if (corners[i] != null)
                points[i] = unrotate(corners[i], found.getRotation(), bitmap.width, bitmap.height);
        }
        return new Pdf417DetectionResult(found.getBits(), corners, points);
    }

    /**
     * Bit 0 of each pixel, set for dark, becomes a set bit.
     */
    public static BitMatrix toBitMatrix(GrayBitmap bitmap) {
        BitMatrix matrix = new BitMatrix(bitmap.width, bitmap.height);
        byte[] pixels = bitmap.pixels;
        for (int y = 0, p = 0; y < bitmap.height; y++) {
            for (int x = 0; x < bitmap.width; x++, p++) {
                if ((pixels[p] & 0x01) != 0)
                    matrix.set(x, y);
            }
        }
        return matrix;
    }

    /**
     * Maps a corner found in the matrix rotated by the given degrees back into the width x height
     * bitmap. A 90 degree turn sends (x, y) to (y, width - 1 - x).
     */
    public static Point2 unrotate(ResultPoint point, int rotation, int width, int height) {
        int x = Math.round(point.getX());
        int y = Math.round(point.getY());
        switch (rotation) {
            case 90:
                return new Point2(width - 1 - y, x);
            case 180:
                return new Point2(width - 1 - x, height - 1 - y);
            case 270:
                return new Point2(y, height - 1 - x);
            default:
                return new Point2(x, y);
        }
    }

    /**
     * Hands the already thresholded matrix to zxing; the luminance is bits 1-7 of each pixel.
     */
    public static final class ThresholdedBinarizer extends Binarizer {
        public final BitMatrix matrix;

        public ThresholdedBinarizer(GrayBitmap bitmap, BitMatrix matrix) {
            super(new GrayLuminance(bitmap));
            this.matrix = matrix;
        }

        @Override
        public BitArray getBlackRow(int y, BitArray row) {
            return matrix.getRow(y, row);
        }

        @Override
        public BitMatrix getBlackMatrix() {
            return matrix;
        }

        @Override
        public Binarizer createBinarizer(LuminanceSource source) {
            throw new UnsupportedOperationException();
        }
    }

    public static final class GrayLuminance extends LuminanceSource {
        public final GrayBitmap bitmap;

        public GrayLuminance(GrayBitmap bitmap) {
            super(bitmap.width, bitmap.height);
            this.bitmap = bitmap;
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            if (row == null || row.length < bitmap.width)
                row = new byte[bitmap.width];
            for (int x = 0, p = y * bitmap.width; x < bitmap.width; x++, p++)
                row[x] = (byte) (bitmap.pixels[p] & 0xFE);
            return row;
        }

        @Override
        public byte[] getMatrix() {
            byte[] matrix = new byte[bitmap.width * bitmap.height];
            for (int p = 0; p < matrix.length; p++)
                matrix[p] = (byte) (bitmap.pixels[p] & 0xFE);
            return matrix;
        }
    }
}
