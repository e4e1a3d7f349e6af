/*
 * Decodes camera preview frames on a looper thread with QR, 1-D and PDF417 readers, and posts a
 * success or failure message to the scanner's controller. handleMessage spaces frame handling
 * about 200 ms apart, builds an image from the buffer through the scanner and calls decodeFrame.
 * decodeFrame picks the decoder order from qrOnly and shares one DecodeInput between the QR and
 * 1-D passes. decodePdf417 thresholds and locates the code, resamples small codes with the
 * optional two-thread executor, and keeps a last-frame cache that expires after one second. A stop
 * message halts processing, shuts the executor down and quits this thread's looper.
 */
package app.barcode2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.qrcode.QRCodeReader;
import app.barcode.common.GrayBitmap;
import app.barcode.detect.Pdf417DetectionResult;
import app.barcode.detect.Pdf417Detector;
import app.lookup.LastFrameCache;
import app.lookup.MatrixDecoder;
import app.ui.binding.Point2;
import app.util.ThreadWaker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import image.transform.Dithering;
import image.transform.ImageScaler;
import image.transform.ImageTransposer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DecodeHandler extends Handler {

    /**
     * Supplies buildSource for each buffer and the decodeController that receives results.
     */
    public final CameraScanner frameSource;
    /**
     * Carries frame state between PDF417 decodes. It is dropped once older than one second, and
     * its timestamp is refreshed whenever a code is located while it still holds a frame.
     */
    public final LastFrameCache lastCache;
    /**
     * Passed unchanged to the 1-D reader; its POSSIBLE_FORMATS entry decides which decoders are
     * enabled.
     */
    public final Map<DecodeHintType, Object> hints;

    /**
     * Null unless PDF417 is enabled, and cleared on stop; with no pool, the resampling in
     * decodePdf417 runs inline.
     */
    public ThreadPoolExecutor executor;
    /**
     * qrOnly sets the decoder order in decodeFrame: true tries PDF417 first, false tries QR first.
     * A QR success sets it false, and a PDF417 detection or success sets it true.
     */
    public boolean qrEnabled, pdfEnabled, oneDEnabled, qrOnly;

    /**
     * Cleared by the stop message; every later message is then ignored.
     */
    public boolean running = true;
    /**
     * Arrival time of the previous frame, used for throttling, and set to zero after any decoder
     * success.
     */
    public long lastDecodeNanos = 0;

    public DecodeHandler(CameraScanner frameSource, EnumMap hints) {
        this.frameSource = frameSource;
        this.lastCache = new LastFrameCache();
        this.hints = hints;

        // Without hints or a POSSIBLE_FORMATS entry, all three enable flags stay false, so qrOnly
        // becomes true and decodeFrame runs no decoder and returns null.
        qrEnabled = false;
        pdfEnabled = false;
        Collection<BarcodeFormat> formats = hints != null ? (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS) : null;
        if (formats != null) {
            qrEnabled = formats.contains(BarcodeFormat.QR_CODE);
            pdfEnabled = formats.contains(BarcodeFormat.PDF_417);
            // Any one of these eleven 1-D formats enables the whole multi-format 1-D pass.
            oneDEnabled = formats.contains(BarcodeFormat.UPC_A)
                    || formats.contains(BarcodeFormat.UPC_E)
                    || formats.contains(BarcodeFormat.EAN_13)
                    || formats.contains(BarcodeFormat.EAN_8)
                    || formats.contains(BarcodeFormat.CODABAR)
                    || formats.contains(BarcodeFormat.CODE_39)
                    || formats.contains(BarcodeFormat.CODE_93)
                    || formats.contains(BarcodeFormat.CODE_128)
                    || formats.contains(BarcodeFormat.ITF)
                    || formats.contains(BarcodeFormat.RSS_14)
                    || formats.contains(BarcodeFormat.RSS_EXPANDED);
        }
        // True at start only when QR is the sole possible decoder; decodeFrame later reuses it to
        // put PDF417 first.
        qrOnly = !oneDEnabled && !pdfEnabled;
        if (pdfEnabled) {
            // Two core and two maximum threads, matching the two row bands decodePdf417 submits,
            // with room for two more queued tasks. The one-second idle timeout applies only above
            // the core size, which these settings never exceed.
            executor = new ThreadPoolExecutor(2, 2, 1L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2));
        }
    }

    @Override
    public final void handleMessage(Message message) {
        // A null message, or any message after the stop, is dropped.
        if (!running || message == null)
            return;

        // Frame message: obj holds the preview buffer.
        if (message.what == 2131231005) {
            byte[] buffer = (byte[]) message.obj;
            CameraScanner scanner = frameSource;
            final long nanosPerSecond = 1_000_000_000L;
            long currentNanos = System.nanoTime();
            // The timestamp is stored before any sleep, so the next interval is measured from this
            // frame's arrival, not from the end of its pause.
            long elapsed = currentNanos - lastDecodeNanos;
            lastDecodeNanos = currentNanos;

            // Sleeps off the rest of a 200 ms slot: a frame 50 ms after the last one waits 150 ms,
            // as sleep(150, 0). A non-positive interval, or a remainder of 1 ms or less, skips the
            // pause.
            if (elapsed > 0 && elapsed < nanosPerSecond / 5) { // 5 FPS
                long delay = nanosPerSecond / 5 - elapsed;
                if (delay > 1_000_000) {
                    try {
                        // An interrupt ends the pause early and is swallowed; decoding still
                        // proceeds.
                        Thread.sleep(delay / 1_000_000, (int) (delay % 1_000_000));
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            Result result;
            // Any exception or OutOfMemoryError while building or decoding the frame is reported
            // as a failed decode instead of ending the looper thread.
            try {
                ImageTransposer source = scanner.buildSource(buffer);
                result = decodeFrame(source);
            } catch (Exception | OutOfMemoryError ignored) {
                result = null;
            }

            // With no controller set, the outcome is discarded; otherwise one message goes out per
            // frame, carrying the result on success and no payload on failure.
            DecodeController callback = scanner.decodeController;
            if (callback != null) {
                Message outgoing = result != null ? Message.obtain(callback, 2131231007, result) : Message.obtain(callback, 2131231006);
                outgoing.sendToTarget();
            }
        } else if (message.what == 2131231008) {
            running = false;
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
            Looper.myLooper().quit();
        }
    }

    public final Result decodeFrame(ImageTransposer source) {

        // When pad is 90 and a 1-D or PDF417 pass may run, the image is transposed once here.
        // Clearing pad keeps decodePdf417's identical check from transposing it back.
        if ((pdfEnabled || oneDEnabled) && source.pad == 90) {
            source.transpose();
            source.pad = 0;
        }

        // The shared DecodeInput lets toBinaryBitmap binarize the frame once for both QR and 1-D.
        // Because that bitmap is built lazily, a PDF417 pass that resamples source first changes
        // the image it is built from.
        DecodeInput input = new DecodeInput();
        input.source = source;
        DecodeResult outcome;
        Result result = null;
        boolean qrSuccess = false, pdfSuccess = false, oneDSuccess = false;

        // With qrOnly true the order is PDF417, QR, then 1-D; otherwise QR, 1-D, then PDF417.
        // fallback turns false once any pass reports success, even without a result (such as a
        // located QR code that failed its checks), so no later decoder runs on that frame.
        if (qrOnly) {
            boolean fallback = true;
            if (pdfEnabled) {
                outcome = decodePdf417(source);
                pdfSuccess = outcome.success;
                fallback = !pdfSuccess;
                result = outcome.result;
            }
            if (result == null && fallback && qrEnabled) {
                outcome = decodeQr(input);
                qrSuccess = outcome.success;
                fallback &= !qrSuccess;
                result = outcome.result;
            }
            if (result == null && fallback && oneDEnabled) {
                outcome = decodeOneD(input, hints);
                oneDSuccess = outcome.success;
                result = outcome.result;
            }
        } else {
            boolean fallback = true;
            if (qrEnabled) {
                outcome = decodeQr(input);
                qrSuccess = outcome.success;
                fallback = !qrSuccess;
                result = outcome.result;
            }
            if (result == null && fallback && oneDEnabled) {
                outcome = decodeOneD(input, hints);
                oneDSuccess = outcome.success;
                fallback &= !oneDSuccess;
                result = outcome.result;
            }
            if (result == null && fallback && pdfEnabled) {
                outcome = decodePdf417(source);
                pdfSuccess = outcome.success;
                result = outcome.result;
            }
        }

        // A QR success puts QR first for the next frame, and a PDF417 success puts PDF417 first; a
        // 1-D success leaves the order unchanged.
        if (qrSuccess) {
            qrOnly = false;
        } else if (pdfSuccess) {
            qrOnly = true;
        }

        // Any success zeroes the throttle timestamp, so the next frame's interval is measured from
        // zero rather than from this frame.
        if (qrSuccess || pdfSuccess || oneDSuccess) {
            lastDecodeNanos = 0;
        }
        return result;
    }

    /**
     * PDF_417 decoder, using the supplied thread pool
     * <p>
     * Binarizes the frame and locates the barcode. A small barcode is
     * resampled to a rectified, enlarged image and located again before decoding.
     *
     * @param source as source image
     * @return the decode outcome
     */
    public final DecodeResult decodePdf417(ImageTransposer source) {

        DecodeResult ret = new DecodeResult();
        Pdf417DetectionResult found;
        LastFrameCache frame = lastCache;

        // Any cached frame more than one second past its timestamp is cleared before decoding.
        if (frame.frame != null) {
            long currentNanos = System.nanoTime();
            if (currentNanos - frame.timestamp > 1_000_000_000) {
                frame.timestamp = 0;
                frame.frame = null;
            }
        }

        // When reached through decodeFrame, pad is already cleared, so this transposes only on
        // direct calls.
        if (source.pad == 90) {
            source.transpose();
            source.pad = 0;
        }

        byte[] pixels = source.pixels;
        int stride = source.stride;
        int offset = source.offset;
        int left = source.left;
        // rows serves as width and cols as height, while offset and left are the column and row of
        // the crop origin, matching the crop toBinaryBitmap passes to PlanarYUVLuminanceSource.
        int width = source.rows;
        int height = source.cols;

        GrayBitmap bitmap = new GrayBitmap();
        // A tightly packed frame is used in place. Otherwise each row is copied into a packed
        // width-by-height buffer starting at row left and column offset: stride 640, left 2 and
        // offset 10 begin at index 1290.
        if (stride == width && offset == 0 && left == 0) {
            bitmap.pixels = pixels;
            bitmap.width = width;
            bitmap.height = height;
        } else {
            bitmap.width = width;
            bitmap.height = height;
            bitmap.pixels = new byte[width * height];
            int from = offset + left * stride;
            int to = 0;
            for (int y = 0; y < height; y++) {
                System.arraycopy(pixels, from, bitmap.pixels, to, width);
                to += width;
                from += stride;
            }
        }

        // Threshold, then detect; detect gets true for this full-frame search and false for the
        // search in the resampled image.
        Dithering.threshold(bitmap, executor);
        found = Pdf417Detector.detect(bitmap, true, executor);

        // A located PDF417 code puts PDF417 first on the next frame, even if decoding below fails.
        if (found != null)
            qrOnly = true;

        ThreadPoolExecutor pool = executor;
        if (found != null) {
            Point2[] points = found.points;
            // Resampling needs four non-null corners, taken as top-left, bottom-left, top-right
            // and bottom-right; otherwise the first detection is decoded as it is.
            if (points != null && points.length >= 4) {
                Point2 topLeft = points[0];
                Point2 bottomLeft = points[1];
                Point2 topRight = points[2];
                Point2 bottomRight = points[3];
                if (topLeft != null && topRight != null && bottomLeft != null && bottomRight != null) {
                    byte[] srcPixels = source.pixels;
                    int srcStride = source.stride;
                    int srcWidth = source.rows;
                    int srcHeight = source.cols;
                    int topWidth = ImageScaler.distance(topLeft, topRight);
                    int bottomWidth = ImageScaler.distance(bottomLeft, bottomRight);
                    int leftHeight = ImageScaler.distance(topLeft, bottomLeft);
                    int rightHeight = ImageScaler.distance(topRight, bottomRight);
                    // The longer of each pair of opposite edges gives the code's size. The test
                    // below compares that area with 9/4 of the frame area: a 640×480 frame gives
                    // 691200, so a 300×100 code (30000) is resampled.
                    int codeWidth = Math.max(topWidth, bottomWidth);
                    int codeHeight = Math.max(leftHeight, rightHeight);
                    // small barcode: resample it to a rectified image and locate it again
                    if (codeWidth * codeHeight < srcWidth * srcHeight * 9 / 4) {
                        int columns;
                        // With eight points, the average distance from the outer top corners to
                        // points[4] and points[6] is a margin width. Dividing topWidth by it,
                        // rounded, estimates a column count: topWidth 300 and margin 17 give (8 +
                        // 300) / 17 = 18. Without those points, or with a zero margin, the count
                        // is 0.
                        if (points.length >= 8) {
                            Point2 innerTopLeft = points[4];
                            Point2 innerTopRight = points[6];
                            int leftMargin = ImageScaler.distance(topLeft, innerTopLeft);
                            int margin = (ImageScaler.distance(innerTopRight, topRight) + leftMargin) / 2;
                            if (margin > 0) {
                                columns = (margin / 2 + topWidth) / margin;
                            } else {
                                columns = 0;
                            }
                        } else {
                            columns = 0;
                        }

                        int targetWidth;
                        if (columns > 0) {
                            // Module count is columns × 17 + 1, and scale is the ceiling of pixels
                            // per module. Below 3, the width becomes a whole multiple of the
                            // module count and the height scales in proportion: width 300 and 18
                            // columns give 307 modules, scale 1, width 307, and height 100 becomes
                            // 102.
                            int moduleCount = columns * 17 + 1;
                            int scale = (codeWidth + moduleCount - 1) / moduleCount;
                            if (scale < 3) {
                                targetWidth = scale * moduleCount;
                                codeHeight = codeHeight * targetWidth / codeWidth;
                            } else {
                                targetWidth = codeWidth;
                            }
                        } else {
                            targetWidth = codeWidth;
                        }

                        // 16.16 fixed-point edges of the barcode
                        int leftX = topLeft.x << 16;
                        int leftY = topLeft.y << 16;
                        int rightX = topRight.x << 16;
                        int rightY = topRight.y << 16;
                        int leftDx = (bottomLeft.x << 16) - leftX;
                        int leftDy = (bottomLeft.y << 16) - leftY;
                        int rightDx = (bottomRight.x << 16) - rightX;
                        int rightDy = (bottomRight.y << 16) - rightY;
                        // Per-row steps along the left and right edges are in 16.16 fixed point,
                        // divided by the unpadded height. A zero height throws
                        // ArithmeticException, which handleMessage reports as a failed decode.
                        int leftStepX = leftDx / codeHeight;
                        int leftStepY = leftDy / codeHeight;
                        int rightStepX = rightDx / codeHeight;
                        int rightStepY = rightDy / codeHeight;
                        // Adds 16 rows above and below. Each start point moves back 16 row steps
                        // and forward 32768 (half a pixel): x 10 with a step of 1.0 starts at
                        // 655360 + 32768 − 1048576 = −360448, which is −5.5 pixels.
                        codeHeight += 32;
                        int startLeftX = leftX + 32768 - leftStepX * 16;
                        int startLeftY = leftY + 32768 - leftStepY * 16;
                        int startRightX = rightX + 32768 - rightStepX * 16;
                        int startRightY = rightY + 32768 - rightStepY * 16;
                        // Output rows are targetWidth + 32 bytes, and this padded width becomes
                        // the image width after resampling.
                        int targetStride = targetWidth + 32;
                        byte[] scaled = new byte[targetStride * codeHeight];

                        if (pool != null) {
                            // Rows split into one band per core thread, with the last band taking
                            // the remainder: 134 rows over 2 threads give rows 0–67 and 67–134.
                            // With the constructor's executor, that is two tasks for its two
                            // threads.
                            int threads = pool.getCorePoolSize();
                            int rowsPerThread = codeHeight / threads;
                            CountDownLatch latch = new CountDownLatch(threads);
                            int thread = 0;
                            int firstRow = 0;
                            while (thread < threads) {
                                int lastRow = thread == threads - 1 ? codeHeight : firstRow + rowsPerThread;
                                pool.execute(new ImageScaler.ScaleTask(srcPixels, srcStride, srcWidth, srcHeight, scaled, targetStride, targetWidth,
                                        startLeftX, startLeftY, startRightX, startRightY, leftStepX, leftStepY, rightStepX, rightStepY,
                                        firstRow, lastRow, latch));
                                thread++;
                                firstRow += rowsPerThread;
                            }
                            // The buffer is used only once every task has finished; an interrupt
                            // is kept for later.
                            ThreadWaker.awaitUninterruptibly(latch);
                        } else {
                            // Without a pool, all rows are scaled on this thread and no latch is
                            // used.
                            new ImageScaler.ScaleTask(srcPixels, srcStride, srcWidth, srcHeight, scaled, targetStride, targetWidth,
                                    startLeftX, startLeftY, startRightX, startRightY, leftStepX, leftStepY, rightStepX, rightStepY,
                                    0, codeHeight, null).run();
                        }

                        // The resampled image replaces the frame in source, so the decode below
                        // and any later pass on this frame use it.
                        source.pixels = scaled;
                        source.stride = targetStride;
                        source.height = codeHeight;
                        source.offset = 0;
                        source.left = 0;
                        source.rows = targetStride;
                        source.cols = codeHeight;

                        bitmap = new GrayBitmap();
                        bitmap.pixels = scaled;
                        bitmap.width = targetStride;
                        bitmap.height = codeHeight;
                        Dithering.threshold(bitmap, executor);
                        // Its result replaces the first detection, so a miss here leaves found
                        // null.
                        found = Pdf417Detector.detect(bitmap, false, executor);
                    }
                }
            }
        }

        // success reflects the last detection, whether or not decoding below yields text.
        ret.success = found != null;

        try {
            // Called even when found is null. Any exception leaves result null; a decoded code is
            // rewrapped as PDF_417 with its text and raw bytes but no result points.
            Result decoded = MatrixDecoder.decode(bitmap, found, frame, executor);
            if (decoded != null)
                ret.result = new Result(decoded.getText(), decoded.getRawBytes(), null, BarcodeFormat.PDF_417);
        } catch (Exception ignored) {
        }

        // Refreshes the cache's age only when a code was located and a cached frame remains.
        if (found != null && frame.frame != null) {
            frame.timestamp = System.nanoTime();
        }

        return ret;
    }

    /**
     * QR_CODE decoder
     */
    public static DecodeResult decodeQr(DecodeInput inputImage) {

        DecodeResult ret = new DecodeResult();
        // Built once per DecodeInput and reused by decodeOneD on the same frame.
        BinaryBitmap bitmap = DecodeInput.toBinaryBitmap(inputImage);
        QRCodeReader decoder = new QRCodeReader();

        try {
            // A NotFoundException leaves both success and result unset.
            ret.result = decoder.decode(bitmap);
            ret.success = true;
        } catch (NotFoundException e) {
        } catch (ChecksumException | FormatException e) {
            // A located code that fails its checks still counts as found.
            ret.success = true;
        }
        return ret;
    }

    /**
     * 1-d decoder
     * <p>
     * scans up to 15 rows, alternately below and above the middle of the image,
     * each row a second time with the orientation reported as 180.
     */
    public static DecodeResult decodeOneD(DecodeInput input, Map<DecodeHintType, Object> hints) {
        DecodeResult ret = new DecodeResult();
        BinaryBitmap binarized = DecodeInput.toBinaryBitmap(input);

        MultiFormatOneDReader decoder;
        decoder = new MultiFormatOneDReader(hints);

        try {
            int width = binarized.getWidth();
            int height = binarized.getHeight();

            BitArray smallBuffer = new BitArray(width);
            // Row spacing is 1/32 of the height, at least one row. Height 480 gives step 15 and
            // middle 240, so rows 240, 225, 255, 210, 270 and so on; the first row outside the
            // image ends the scan.
            int height2 = height >> 5;
            int r = Math.max(1, height2);
            int step = r;
            int middle = height / 2;

            Map<DecodeHintType, Object> hintsCopy = hints;

            for (int x = 0; x < 15; x++) {
                int row = (x + 1) / 2;
                if ((x & 1) != 0)
                    row = -row;
                row = row * step + middle;

                if (row < 0 || row >= height)
                    break;

                // A row getBlackRow cannot produce is skipped; smallBuffer is reused across rows.
                try {
                    smallBuffer = binarized.getBlackRow(row, smallBuffer); // row from 0
                } catch (NotFoundException e) {
                    continue;
                }

                // Pass 0 reads the row as it is; pass 1 reverses its bits in place.
                for (int i = 0; i < 2; i++) {
                    if (i == 1) {
                        smallBuffer.reverse();

                        // The reversed pass drops NEED_RESULT_POINT_CALLBACK from a copy, leaving
                        // the caller's map unchanged. Once made, the copy serves every later pass,
                        // forward ones included.
                        if (hintsCopy != null
                                && hintsCopy.containsKey(DecodeHintType.NEED_RESULT_POINT_CALLBACK)) {
                            EnumMap<DecodeHintType, Object> neededHints = new EnumMap<>(DecodeHintType.class);
                            neededHints.putAll(hintsCopy);
                            neededHints.remove(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
                            hintsCopy = neededHints;
                        }
                    }
                    try {
                        // The first row and direction that decodes returns at once; any
                        // ReaderException moves on to the next attempt.
                        ret.result = decoder.decodeRow(row, smallBuffer, hintsCopy);

                        if (i == 1) {
                            ret.result.putMetadata(
                                    ResultMetadataType.ORIENTATION,
                                    180);

                            ResultPoint[] points = ret.result.getResultPoints();
                            if (points != null) {
                                // Mirrors x across the width for the 180° pass: width 640, x
                                // 100 gives 539.
                                float m = width;
                                points[0] = new ResultPoint(m - points[0].getX() - 1.0f, points[0].getY());
                                points[1] = new ResultPoint(m - points[1].getX() - 1.0f, points[1].getY());
                            }
                        }
                        ret.success = true;
                        return ret;
                    } catch (ReaderException re) {
                        continue;
                    }
                }
            }

            // No row decoded: caught just below, leaving success false.
            throw ChecksumException.getChecksumInstance();
        } catch (ChecksumException e) {
        }
        return ret;
    }

    /**
     * Outcome of one decoder: success can be true with a null result when a code was located but
     * not decoded.
     */
    public static final class DecodeResult {
        public Result result;
        public boolean success;
    }

    /**
     * A frame plus its binarized bitmap, built on the first call to toBinaryBitmap and reused
     * afterwards.
     */
    public static final class DecodeInput {
        public ImageTransposer source;
        public BinaryBitmap binaryBitmap;

        public static BinaryBitmap toBinaryBitmap(DecodeInput output) {
            // stride and height give the buffer size, offset and left the crop's left and top, and
            // rows and cols its width and height.
            if (output.binaryBitmap == null)
                output.binaryBitmap = new BinaryBitmap(
                        new HybridBinarizer(
                                output.source != null ? new PlanarYUVLuminanceSource(output.source.pixels, output.source.stride, output.source.height, output.source.offset, output.source.left, output.source.rows, output.source.cols, false) : null));

            return output.binaryBitmap;
        }
    }
}
