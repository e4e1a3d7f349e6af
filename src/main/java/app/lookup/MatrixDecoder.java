package app.lookup;

import app.barcode.common.GrayBitmap;
import app.barcode.detect.Pdf417DetectionResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417Common;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Decodes a located PDF417 symbol with the zxing scanning decoder.
 */
public final class MatrixDecoder {

    /**
     * Returns null when nothing was located. A decoded symbol is kept in cache with the time it was
     * read. The decoder runs on the calling thread, so executor is not used.
     */
    public static Result decode(GrayBitmap bitmap, Pdf417DetectionResult found, LastFrameCache cache, ThreadPoolExecutor executor)
            throws NotFoundException, FormatException, ChecksumException {
        if (found == null)
            return null;
        ResultPoint[] p = found.corners;
        DecoderResult decoded = PDF417ScanningDecoder.decode(found.bits, p[4], p[5], p[6], p[7],
                minCodewordWidth(p), maxCodewordWidth(p));
        if (cache != null) {
            cache.frame = decoded;
            cache.timestamp = System.nanoTime();
        }
        return new Result(decoded.getText(), decoded.getRawBytes(), p, BarcodeFormat.PDF_417);
    }

    /**
     * Narrowest codeword estimate from the start and stop pattern widths; a stop pattern is 18
     * modules against 17 for a codeword.
     */
    public static int minCodewordWidth(ResultPoint[] p) {
        return Math.min(
                Math.min(minWidth(p[0], p[4]), minWidth(p[6], p[2]) * PDF417Common.MODULES_IN_CODEWORD / PDF417Common.MODULES_IN_STOP_PATTERN),
                Math.min(minWidth(p[1], p[5]), minWidth(p[7], p[3]) * PDF417Common.MODULES_IN_CODEWORD / PDF417Common.MODULES_IN_STOP_PATTERN));
    }

    public static int maxCodewordWidth(ResultPoint[] p) {
        return Math.max(
                Math.max(maxWidth(p[0], p[4]), maxWidth(p[6], p[2]) * PDF417Common.MODULES_IN_CODEWORD / PDF417Common.MODULES_IN_STOP_PATTERN),
                Math.max(maxWidth(p[1], p[5]), maxWidth(p[7], p[3]) * PDF417Common.MODULES_IN_CODEWORD / PDF417Common.MODULES_IN_STOP_PATTERN));
    }

    private static int minWidth(ResultPoint a, ResultPoint b) {
        return a == null || b == null ? Integer.MAX_VALUE : (int) Math.abs(a.getX() - b.getX());
    }

    private static int maxWidth(ResultPoint a, ResultPoint b) {
        return a == null || b == null ? 0 : (int) Math.abs(a.getX() - b.getX());
    }
}
