/*
 * Decodes a PDF417 symbol from a bitmap holding one pixel per byte, given eight corner points.
 * decode reads the left and right row indicator columns, merges their metadata and boxes, and
 * rereads them once if the merged box grew. It then scans the data columns from each indicator
 * toward the other, placing each read at a position interpolated from codewords already found and
 * clearing codewords whose edges stray from their neighbours. The collected values form a matrix
 * whose empty cells become erasures and whose ambiguous cells are tried in a few combinations
 * through error correction and parsing. A DecodeContext carries state shared with optional
 * executor tasks, which are joined through a CountDownLatch.
 */
package com.nortedor.barcode.pdf417.decoder;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.pdf417.decoder.ec.ErrorCorrection;
import com.nortedor.barcode.common.HBPoint;
import com.nortedor.barcode.common.HybridBitmap;
import com.nortedor.barcode.pdf417.PDF417Common;
import com.nortedor.barcode.pdf417.detector.HBDetectorResult;

import app.util.ThreadWaker;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

public class HBPDF417ScanningDecoder2 {

    /**
     * Used in two ways: as the pixel distance allowed while adjustCodewordStartColumn looks for a
     * border, and as the largest squared edge deviation that removeMostInconsistentCodewords
     * always keeps. checkCodewordSkew uses its own literal 2.
     */
    private static final int CODEWORD_SKEW_SIZE = 2;
    /**
     * Codeword slots taken on each side of a codeword when averaging edge positions, so a window
     * covers up to 17 slots including the codeword itself.
     */
    private static final int CONSISTENCY_WINDOW_RADIUS = 8;
    /**
     * Half of the slot gap at which an interpolated position drops from confidence 1 to 0, so any
     * gap of 12 slots or more gives confidence 0.
     */
    private static final int MAX_CONFIDENCE_DISTANCE = 6;
    /**
     * Number of erasures allowed on top of half the error correction codeword count before
     * correctErrors gives up.
     */
    private static final int MAX_ERRORS = 1;
    /**
     * Upper bound on the error correction codeword count accepted by correctErrors; level 8 gives
     * exactly 512.
     */
    private static final int MAX_EC_CODEWORDS = 512;
    /**
     * One static ErrorCorrection instance is used by every call to correctErrors.
     */
    private static final ErrorCorrection m_errorCorrection = new ErrorCorrection();

    /**
     * Decode the bitmap image represented by the detection result object by scanning and decoding it
     */
    public static DecoderResult decode(HybridBitmap bitmap, HBDetectorResult detectionResult, HBHintHolder resultHint, ThreadPoolExecutor executor) throws NotFoundException, FormatException, ChecksumException {

        // Fetch the 8 corners 
        if (bitmap == null || detectionResult == null) return null;
        HBPoint[] points = detectionResult.getPoints();
        // With fewer than eight points the whole decode returns null rather than throwing. Only an
        // inner point may be null, and an outer point is read only when its matching inner point
        // exists.
        if (points == null || points.length < 8) return null;
        DecodeContext context = new DecodeContext();
        context.OuterTopLeft = points[0];
        context.OuterBottomLeft = points[1];
        context.OuterTopRight = points[2];
        context.OuterBottomRight = points[3];
        context.InnerTopLeft = points[4]; // InnerTopLeft is optional
        context.InnerBottomLeft = points[5]; // InnerBottomLeft is optional
        context.InnerTopRight = points[6]; // InnerTopRight is optional
        context.InnerBottomRight = points[7]; // InnerBottomRight is optional

        // Calculate the codeword width
        context.TopLeftCodewordWidth = context.InnerTopLeft != null ? context.InnerTopLeft.getX() - context.OuterTopLeft.getX() : 0;
        // A left width is the plain distance from the outer to the inner corner, while a right
        // distance is scaled by 17/18, so a 36-pixel span gives 34. A missing inner point leaves
        // the width at 0.
        context.TopRightCodewordWidth = context.InnerTopRight != null ? (context.OuterTopRight.getX() - context.InnerTopRight.getX()) * 17 / 18 : 0;
        context.BottomLeftCodewordWidth = context.InnerBottomLeft != null ? context.InnerBottomLeft.getX() - context.OuterBottomLeft.getX() : 0;
        context.BottomRightCodewordWidth = context.InnerBottomRight != null ? (context.OuterBottomRight.getX() - context.InnerBottomRight.getX()) * 17 / 18 : 0;
        // Example: widths 34, 0, 35 and 0 give a range of 34 to 35. If neither top width is
        // positive, the minimum stays Integer.MAX_VALUE and the maximum stays 0.
        context.MinCodewordWidth = getMinCodewordWidth(context.TopLeftCodewordWidth, context.TopRightCodewordWidth, context.BottomLeftCodewordWidth, context.BottomRightCodewordWidth);
        context.MaxCodewordWidth = getMaxCodewordWidth(context.TopLeftCodewordWidth, context.TopRightCodewordWidth, context.BottomLeftCodewordWidth, context.BottomRightCodewordWidth);

        // Initial bounding box       
        context.BoundingBox = new HBBoundingBox(bitmap, context.InnerTopLeft, context.InnerBottomLeft, context.InnerTopRight, context.InnerBottomRight);

        // Widens the starting box by 16 rows at the top, and the next call by 16 rows at the
        // bottom. The flag tells addMissingRows whether the left corner sits higher at the top, or
        // lower at the bottom, than the right one.
        context.BoundingBox = context.BoundingBox.addMissingRows(16, 0,
                context.BoundingBox.getTopLeft().getY() < context.BoundingBox.getTopRight().getY());

        context.BoundingBox = context.BoundingBox.addMissingRows(0, 16,
                context.BoundingBox.getBottomLeft().getY() > context.BoundingBox.getBottomRight().getY());

        // The indicator columns start out empty so that a side without an inner top point stays
        // null in both rounds.
        context.LeftRowIndicatorColumn = null;
        context.RightRowIndicatorColumn = null;
        context.DetectionResult = null;
        // There are at most two rounds. A second one runs only when the first merge produced a box
        // reaching above or below the working box, so the indicator columns are reread over the
        // larger area.
        for (int iteration = 0; iteration < 2; iteration++) {
            if (executor != null) {
                // The multi-threaded reader falls back to the single-threaded one unless both
                // inner top points exist.
                getRowIndicatorColumnsMulti(bitmap, context, executor);
            } else {
                getRowIndicatorColumnsSingle(bitmap, context);
            }

            context.DetectionResult = merge(context.LeftRowIndicatorColumn, context.RightRowIndicatorColumn);
            if (context.DetectionResult == null) {
                // Thrown when neither indicator column was read, or when their metadata is missing
                // or disagrees.
                throw NotFoundException.getNotFoundInstance();
            }

            if (iteration == 0 && context.DetectionResult.getBoundingBox() != null &&
                    (context.DetectionResult.getBoundingBox().getMinY() < context.BoundingBox.getMinY() ||
                            context.DetectionResult.getBoundingBox().getMaxY() > context.BoundingBox.getMaxY())) {

                // The merged box replaces the working box for the second round and for every later
                // scan.
                context.BoundingBox = context.DetectionResult.getBoundingBox();
            } else {
                break;
            }
        }

        // Column 0 is the left indicator and columns 1 to columnCount hold data, so a symbol with
        // 5 data columns puts the right indicator at 6.
        context.MaxBarcodeColumn = context.DetectionResult.getBarcodeColumnCount() + 1;
        if (context.LeftRowIndicatorColumn != null)
            context.LeftRowIndicatorColumn.adjustIndicatorColumnRowNumbers();

        if (context.RightRowIndicatorColumn != null)
            context.RightRowIndicatorColumn.adjustIndicatorColumnRowNumbers();

        // Placing both indicator columns first gives the middle scan an adjacent column to
        // extrapolate from, for column 1 and for column MaxBarcodeColumn - 1.
        context.DetectionResult.setDetectionResultColumn(0, context.LeftRowIndicatorColumn);
        context.DetectionResult.setDetectionResultColumn(context.MaxBarcodeColumn, context.RightRowIndicatorColumn);

        // Scanning needs MaxBarcodeColumn and the final BoundingBox, so it must follow the merge.
        if (executor != null) {
            scanMiddleColumnsMulti(bitmap, context, executor);
        } else {
            scanMiddleColumnsSingle(bitmap, context);
        }

        // merge succeeded, so at least one indicator column existed. When the left one is missing,
        // the right-to-left scan ends by creating column 0 as an indicator column, so this cast
        // finds it; the right side is handled the same way.
        if (context.LeftRowIndicatorColumn == null)
            context.LeftRowIndicatorColumn = (HBDetectionResultRowIndicatorColumn)context.DetectionResult.getDetectionResultColumn(0);

        // Row numbers are adjusted again, since the scan may have added codewords to the indicator
        // columns.
        context.LeftRowIndicatorColumn.adjustIndicatorColumnRowNumbers();

        if (context.RightRowIndicatorColumn == null)
            context.RightRowIndicatorColumn = (HBDetectionResultRowIndicatorColumn)context.DetectionResult.getDetectionResultColumn(context.MaxBarcodeColumn);

        context.RightRowIndicatorColumn.adjustIndicatorColumnRowNumbers();

        // Only codewords whose row numbers fall inside the metadata's row count reach the matrix
        // built here.
        return createDecoderResult(context.DetectionResult, resultHint);
    }

    /**
     * Runs the left-to-right and right-to-left scans as two tasks on one context and detection
     * result, returning after both have counted down the latch. With an indicator column missing,
     * only one direction would do work, so the single-threaded path is used instead.
     */
    private static void scanMiddleColumnsMulti(HybridBitmap bitmap, DecodeContext context, ThreadPoolExecutor executor) {
        if (context.LeftRowIndicatorColumn == null || context.RightRowIndicatorColumn == null) {
            scanMiddleColumnsSingle(bitmap, context);
            return;
        }

        // The count of 2 matches the two tasks, and each task counts down once at the end of run.
        CountDownLatch doneSignal = new CountDownLatch(2);
        ScanMiddleColumnTask leftTask = new ScanMiddleColumnTask(bitmap, context, true, doneSignal);
        ScanMiddleColumnTask rightTask = new ScanMiddleColumnTask(bitmap, context, false, doneSignal);

        executor.execute(leftTask);
        executor.execute(rightTask);

        ThreadWaker.awaitUninterruptibly(doneSignal);
    }

    /**
     * Scans every column in one direction, from the column next to its starting indicator across
     * to the opposite indicator, while the other task works from the other side. Both tasks write
     * into one HBDetectionResult, so finding or creating a column locks the result, and filling a
     * column locks that column.
     */
    private static class ScanMiddleColumnTask implements Runnable {

        private HybridBitmap m_hBitmap;
        private DecodeContext m_context;
        private boolean m_leftToRight;
        private CountDownLatch m_doneSignal;

        ScanMiddleColumnTask(HybridBitmap hBitmap, DecodeContext context, boolean leftToRight, CountDownLatch doneSignal) {
            m_hBitmap = hBitmap;
            m_context = context;
            m_leftToRight = leftToRight;
            m_doneSignal = doneSignal;
        }

        @Override
        public void run() {
            HBDetectionResultColumn detectionResultColumn;

            // Number of image rows in the box, which is also the number of row visits in each
            // pass.
            int height = m_context.BoundingBox.getMaxY() - m_context.BoundingBox.getMinY() + 1;
            // Rows are visited from the middle outward. Middle 50 gives 50, 51, 49, 52, 48, 53 and
            // so on.
            int middleRow = (m_context.BoundingBox.getMaxY() + m_context.BoundingBox.getMinY()) / 2;
            HBDetectionResult result = m_context.DetectionResult;
            byte[] bitmapData = m_hBitmap.getData();
            int rowWidth = m_hBitmap.getWidth();

            // Per-row cache of the inputs and result of the last detectCodeword call, indexed by
            // image row. Entries below MinY stay null; the visiting order never leaves the box, so
            // they are never read. The cache lives across columns, but a hit needs identical start
            // and end pixels.
            PassDetectParameter[] parameterCache = new PassDetectParameter[m_context.BoundingBox.getMaxY() + 1];
            for (int r = m_context.BoundingBox.getMinY(); r <= m_context.BoundingBox.getMaxY(); r++) {
                parameterCache[r] = new PassDetectParameter();
            }

            // Two reusable buffers, one for this column's interpolation and one for the adjacent
            // column's, so no ExpectedCodeword is allocated per row.
            ExpectedCodeword getExpectedCodeWordBuffer = new ExpectedCodeword();
            ExpectedCodeword getExpectedCodeWordBuffer2 = new ExpectedCodeword();
            
            for (int barcodeColumn = 1; barcodeColumn <= m_context.MaxBarcodeColumn; barcodeColumn++) {
                // A direction starts from its own indicator column and needs it as the first
                // adjacent column; without it the whole loop does nothing.
                if ((m_leftToRight && m_context.LeftRowIndicatorColumn == null) ||
                        (!m_leftToRight && m_context.RightRowIndicatorColumn == null))
                    continue;

                // With MaxBarcodeColumn 6, left-to-right visits 1 to 6 and right-to-left visits 5
                // down to 0, so each direction ends on the opposite indicator column.
                int currentColumn = m_leftToRight ? barcodeColumn : m_context.MaxBarcodeColumn - (barcodeColumn);
                // The other task may reach the same column at the same moment. Holding the
                // result's lock makes one task create the column and the other reuse it.
                synchronized (result) {
                    detectionResultColumn = result.getDetectionResultColumn(currentColumn);
                    if (detectionResultColumn == null) {
                        // Both end columns are created as indicator columns, so that the casts in
                        // decode hold when a side had no indicator before scanning.
                        if (currentColumn == 0 || currentColumn == m_context.MaxBarcodeColumn) {
                            detectionResultColumn = new HBDetectionResultRowIndicatorColumn(m_context.BoundingBox, currentColumn == 0);
                        } else {
                            detectionResultColumn = new HBDetectionResultColumn(m_context.BoundingBox);
                        }
                        result.setDetectionResultColumn(currentColumn, detectionResultColumn);
                    }
                }

                // Holding the column's lock for all passes keeps the other task from writing into
                // this column between a pass's reads and its removal step.
                synchronized (detectionResultColumn) {
                    // Passes repeat on one column: each pass fills rows that are still empty, then
                    // clears inconsistent codewords so the next pass can retry those rows.
                    int pass = 0;
                    int codewordsRead;
                    int removedCount;
                    do {
                        // In the first pass, getExpectedCodeword places each read right after the
                        // adjacent column's codeword. In later passes it takes this column's own
                        // interpolation whenever there is one.
                        boolean isFirstPass = pass == 0;
                        codewordsRead = 0;
                        for (int codeWordIndex = 0; codeWordIndex < height; codeWordIndex++) {
                            // alternate between rows below and above the middle row
                            int offset = (codeWordIndex + 1) / 2;
                            int imageRow = (codeWordIndex % 2 != 0) ? middleRow + offset : middleRow - offset;

                            // A filled row is skipped, whether this pass, an earlier pass or the
                            // other task filled it.
                            if (detectionResultColumn.getCodeword(imageRow) != null) continue;
                            ExpectedCodeword expectedCodeWord = getExpectedCodeword(result, currentColumn, imageRow, m_leftToRight, isFirstPass, getExpectedCodeWordBuffer, getExpectedCodeWordBuffer2);
                            
                            // A null here means neither this column nor its neighbour gives a
                            // position for the row.
                            if (expectedCodeWord == null) continue;
                            
                            // A right-to-left read starts at the expected right edge and ends at
                            // the left edge.
                            int startColumn = m_leftToRight ? expectedCodeWord.getStartX() : expectedCodeWord.getEndX();
                            int endColumn = m_leftToRight ? expectedCodeWord.getEndX() : expectedCodeWord.getStartX();

                            int width = expectedCodeWord.getWidth();
                            // Confidence 1 means the position came from a codeword in this row or
                            // from a short interpolation, so its width serves as both bounds;
                            // checkCodewordSkew still allows 2 pixels either way. Otherwise the
                            // widest range seen so far applies.
                            int minCodewordWidth = (expectedCodeWord.getConfidence() == 1) ? width : m_context.MinCodewordWidth;
                            int maxCodewordWidth = (expectedCodeWord.getConfidence() == 1) ? width : m_context.MaxCodewordWidth;

                            PassDetectParameter para = parameterCache[imageRow];
                            Codeword codeWord;
                            // A later pass reuses the stored result, null included, when the row
                            // asks again with identical inputs. This saves a rescan of the bitmap,
                            // while the first pass always reads.
                            if (!isFirstPass && para.isIdentical(startColumn, endColumn, m_leftToRight, minCodewordWidth, maxCodewordWidth)) {
                                codeWord = para.DetectedCodeword;
                            } else {
                                codeWord = detectCodeword(bitmapData, imageRow * rowWidth, m_context.BoundingBox.getMinX(), m_context.BoundingBox.getMaxX(), m_leftToRight, startColumn, endColumn, minCodewordWidth, maxCodewordWidth, isFirstPass);
                                para.set(startColumn, endColumn, m_leftToRight, minCodewordWidth, maxCodewordWidth, codeWord);
                            }

                            if (codeWord != null) {
                                detectionResultColumn.setCodeword(imageRow, codeWord);
                                codewordsRead++;
                                // Each codeword found widens the shared range used for later
                                // low-confidence reads in every column.
                                m_context.MinCodewordWidth = Math.min(m_context.MinCodewordWidth, codeWord.getWidth());
                                m_context.MaxCodewordWidth = Math.max(m_context.MaxCodewordWidth, codeWord.getWidth());
                            }
                        }

                        pass++;
                        // A pass that reads 10 codewords and then removes 3 is followed by another
                        // pass. Reading 2 and removing 3 stops, and so does removing none.
                        removedCount = removeCodewordsWithInconsistentWidth(detectionResultColumn);
                    } while (removedCount > 0 && codewordsRead > removedCount);
                }
            }
            // Counting down last tells the waiting caller that this direction has finished every
            // column.
            m_doneSignal.countDown();
        }
    }

    /**
     * Does the same work as ScanMiddleColumnTask on the calling thread, but interleaves the
     * directions. For each step it fills the left-to-right column first and then the right-to-left
     * one, so each direction already sees codewords the other has placed.
     */
    private static void scanMiddleColumnsSingle(HybridBitmap bitmap, DecodeContext context) {
        HBDetectionResultColumn detectionResultColumn;

        int height = context.BoundingBox.getMaxY() - context.BoundingBox.getMinY() + 1;
        int middleRow = (context.BoundingBox.getMaxY() + context.BoundingBox.getMinY()) / 2;
        HBDetectionResult result = context.DetectionResult;
        byte[] bitmapData = bitmap.getData();
        int rowWidth = bitmap.getWidth();

        // Same per-row cache as in the task, shared by both directions here. The direction flag is
        // part of the match, so entries from one direction never satisfy the other.
        PassDetectParameter[] parameterCache = new PassDetectParameter[context.BoundingBox.getMaxY() + 1];
        for (int r = context.BoundingBox.getMinY(); r <= context.BoundingBox.getMaxY(); r++) {
            parameterCache[r] = new PassDetectParameter();
        }

        ExpectedCodeword getExpectedCodeWordBuffer = new ExpectedCodeword();
        ExpectedCodeword getExpectedCodeWordBuffer2 = new ExpectedCodeword();
        
        for (int barcodeColumn = 1; barcodeColumn <= context.MaxBarcodeColumn; barcodeColumn++) {
            // A run of 0 is the left-to-right read and a run of 1 is the right-to-left read.
            for (int ctRun = 0; ctRun <= 1; ctRun++) {
                boolean leftToRight = (ctRun == 0);

                if ((leftToRight && context.LeftRowIndicatorColumn == null) ||
                        (!leftToRight && context.RightRowIndicatorColumn == null))
                    continue;

                // A left-to-right read visits columns 1 up to MaxBarcodeColumn, and a
                // right-to-left read visits MaxBarcodeColumn - 1 down to 0.
                int currentColumn = leftToRight ? barcodeColumn : context.MaxBarcodeColumn - (barcodeColumn);
                detectionResultColumn = result.getDetectionResultColumn(currentColumn);
                if (detectionResultColumn == null) {
                    if (currentColumn == 0 || currentColumn == context.MaxBarcodeColumn) {
                        detectionResultColumn = new HBDetectionResultRowIndicatorColumn(context.BoundingBox, currentColumn == 0);
                    } else {
                        detectionResultColumn = new HBDetectionResultColumn(context.BoundingBox);
                    }
                    result.setDetectionResultColumn(currentColumn, detectionResultColumn);
                }

                int pass = 0;
                int codewordsRead;
                int removedCount;
                // The loop repeats while a pass both removed codewords and read more than it
                // removed.
                do {
                    boolean isFirstPass = pass == 0;
                    codewordsRead = 0;
                    for (int codeWordIndex = 0; codeWordIndex < height; codeWordIndex++) {
                        // alternate between rows below and above the middle row
                        int offset = (codeWordIndex + 1) / 2;
                        int imageRow = (codeWordIndex % 2 != 0) ? middleRow + offset : middleRow - offset;

                        if (detectionResultColumn.getCodeword(imageRow) != null) continue;
                        ExpectedCodeword expectedCodeWord = getExpectedCodeword(result, currentColumn, imageRow, leftToRight, isFirstPass, getExpectedCodeWordBuffer, getExpectedCodeWordBuffer2);

                        if (expectedCodeWord == null) continue;
                        
                        int startColumn = leftToRight ? expectedCodeWord.getStartX() : expectedCodeWord.getEndX();
                        int endColumn = leftToRight ? expectedCodeWord.getEndX() : expectedCodeWord.getStartX();

                        int width = expectedCodeWord.getWidth();
                        int minCodewordWidth = (expectedCodeWord.getConfidence() == 1) ? width : context.MinCodewordWidth;
                        int maxCodewordWidth = (expectedCodeWord.getConfidence() == 1) ? width : context.MaxCodewordWidth;

                        PassDetectParameter para = parameterCache[imageRow];
                        Codeword codeWord;
                        // The cache is consulted only after the first pass, since every first read
                        // must look at the bitmap.
                        if (!isFirstPass && para.isIdentical(startColumn, endColumn, leftToRight, minCodewordWidth, maxCodewordWidth)) {
                            codeWord = para.DetectedCodeword;
                        } else {
                            codeWord = detectCodeword(bitmapData, imageRow * rowWidth, context.BoundingBox.getMinX(), context.BoundingBox.getMaxX(), leftToRight, startColumn, endColumn, minCodewordWidth, maxCodewordWidth, isFirstPass);
                            para.set(startColumn, endColumn, leftToRight, minCodewordWidth, maxCodewordWidth, codeWord);
                        }

                        if (codeWord != null) {
                            detectionResultColumn.setCodeword(imageRow, codeWord);
                            codewordsRead++;
                            context.MinCodewordWidth = Math.min(context.MinCodewordWidth, codeWord.getWidth());
                            context.MaxCodewordWidth = Math.max(context.MaxCodewordWidth, codeWord.getWidth());
                        }
                    }

                    pass++;
                    removedCount = removeCodewordsWithInconsistentWidth(detectionResultColumn);
                } while (removedCount > 0 && codewordsRead > removedCount);
            }
        }
    }

    /**
     * Reads each indicator column whose inner top point exists, using the current box and width
     * range. A side without that point keeps the value it already had, which decode sets to null
     * beforehand.
     */
    private static void getRowIndicatorColumnsSingle(HybridBitmap bitmap, DecodeContext context) {
        if (context.InnerTopLeft != null) {
            context.LeftRowIndicatorColumn = getRowIndicatorColumn(bitmap, context.BoundingBox, context.InnerTopLeft, context.InnerBottomLeft, true, 
                context.TopLeftCodewordWidth, context.BottomLeftCodewordWidth, context.MinCodewordWidth, context.MaxCodewordWidth);
        }

        if (context.InnerTopRight != null) {
            context.RightRowIndicatorColumn = getRowIndicatorColumn(bitmap, context.BoundingBox, context.InnerTopRight, context.InnerBottomRight, false,
                context.TopRightCodewordWidth, context.BottomRightCodewordWidth, context.MinCodewordWidth, context.MaxCodewordWidth);
        }
    }

    /**
     * Reads both indicator columns at once when both inner top points exist, and waits until both
     * tasks have counted down.
     */
    private static void getRowIndicatorColumnsMulti(HybridBitmap hBitmap, DecodeContext context, ThreadPoolExecutor executor) {
        if (context.InnerTopLeft == null || context.InnerTopRight == null) {
            getRowIndicatorColumnsSingle(hBitmap, context);
            return;
        }

        CountDownLatch doneSignal = new CountDownLatch(2);
        GetRowIndicatorColumnTask leftTask = new GetRowIndicatorColumnTask(hBitmap, context, true, doneSignal);
        GetRowIndicatorColumnTask rightTask = new GetRowIndicatorColumnTask(hBitmap, context, false, doneSignal);

        executor.execute(leftTask);
        executor.execute(rightTask);

        ThreadWaker.awaitUninterruptibly(doneSignal);
    }

    /**
     * Reads one indicator column. The two tasks write different context fields and only read the
     * shared points, widths and box.
     */
    private static class GetRowIndicatorColumnTask implements Runnable {

        private HybridBitmap m_hBitmap;
        private DecodeContext m_context;
        private boolean m_leftColumn;
        private CountDownLatch m_doneSignal;

        GetRowIndicatorColumnTask(HybridBitmap hBitmap, DecodeContext context, boolean leftColumn, CountDownLatch doneSignal) {
            m_hBitmap = hBitmap;
            m_context = context;
            m_leftColumn = leftColumn;
            m_doneSignal = doneSignal;
        }

        @Override
        public void run() {
            if (m_leftColumn) {
                m_context.LeftRowIndicatorColumn = getRowIndicatorColumn(m_hBitmap, m_context.BoundingBox, m_context.InnerTopLeft, m_context.InnerBottomLeft, true, 
                    m_context.TopLeftCodewordWidth, m_context.BottomLeftCodewordWidth, m_context.MinCodewordWidth, m_context.MaxCodewordWidth);
            } else {
                m_context.RightRowIndicatorColumn = getRowIndicatorColumn(m_hBitmap, m_context.BoundingBox, m_context.InnerTopRight, m_context.InnerBottomRight, false,
                    m_context.TopRightCodewordWidth, m_context.BottomRightCodewordWidth, m_context.MinCodewordWidth, m_context.MaxCodewordWidth);
            }
            m_doneSignal.countDown();
        }
    }

    /**
     * Repeats removal rounds until one removes nothing, because each round changes the window
     * averages for the next. Rounds removing 3, 1 and 0 return 4.
     */
    private static int removeCodewordsWithInconsistentWidth(HBDetectionResultColumn column) {
        int removedCount = 0;
        do {
            int currentRemoveCount = removeMostInconsistentCodewords(column);
            removedCount += currentRemoveCount;
            if (currentRemoveCount <= 0)
                break;
        } while (true);
        return removedCount;
    }

    /**
     * Compares each codeword's edges with the average edges of the codewords within 8 slots on
     * either side. It groups codewords by squared deviation, always keeps deviations up to
     * CODEWORD_SKEW_SIZE, and keeps further groups, least frequent first, until 80 percent are
     * kept. The codewords of the remaining groups are set to null in the codewords array, and
     * their count is returned.
     */
    private static int removeMostInconsistentCodewords(HBDetectionResultColumn column) {
        Codeword[] codewords = column.getCodewords();
        // number of codewords per deviation from the average position of their neighbors
        SparseIntArray toRemove = new SparseIntArray();
        // indexes of the codewords per deviation, only kept for deviations above the tolerated skew
        SparseArray<List<Integer>> toRemoveDetail = new SparseArray<List<Integer>>();

        // sliding window over the neighbors within CONSISTENCY_WINDOW_RADIUS rows
        int codewordsSum_StartX = 0;
        int codewordsSum_EndX = 0;
        int codewordsCount = 0;
        // Preloads slots 0 to 7. The loop then adds slot i+8 and drops slot i-9, so slot i sees
        // the window from i-8 to i+8, clipped at both ends.
        for (int codewordsRow = 0; codewordsRow < CONSISTENCY_WINDOW_RADIUS && codewordsRow < codewords.length; codewordsRow++) {
            if (codewords[codewordsRow] != null) {
                codewordsSum_StartX += codewords[codewordsRow].getStartX();
                codewordsSum_EndX += codewords[codewordsRow].getEndX();
                codewordsCount++;
            }
        }

        int nonIgnoreCount = 0;
        for (int codeWordIndex = 0; codeWordIndex < codewords.length; codeWordIndex++) {
            int start = codeWordIndex - CONSISTENCY_WINDOW_RADIUS - 1;
            int end = codeWordIndex + CONSISTENCY_WINDOW_RADIUS;
            if (start >= 0) {
                if (codewords[start] != null) {
                    codewordsSum_StartX -= codewords[start].getStartX();
                    codewordsSum_EndX -= codewords[start].getEndX();
                    codewordsCount--;
                }
            }
            if (end < codewords.length) {
                if (codewords[end] != null) {
                    codewordsSum_StartX += codewords[end].getStartX();
                    codewordsSum_EndX += codewords[end].getEndX();
                    codewordsCount++;
                }
            }

            Codeword codeword = codewords[codeWordIndex];
            if (codeword == null) {
                continue;
            }
            // codewordsCount is at least 1 here, because the window always contains the current
            // non-null codeword.
            int averageStartX = codewordsSum_StartX / codewordsCount;
            int averageEndX = codewordsSum_EndX / codewordsCount;
            int startDeviation = Math.abs(averageStartX - codeword.getStartX());
            int endDeviation = Math.abs(averageEndX - codeword.getEndX());
            // With average edges of 100 and 117, a codeword spanning 103 to 118 gives 3*3 + 1*1 =
            // 10.
            int deviation = startDeviation * startDeviation + endDeviation * endDeviation;

            int deviationCount = toRemove.get(deviation, -1);
            if (deviationCount < 0) {
                // Index lists exist only for deviations above the threshold; these are the only
                // keys that can be left for removal at the end.
                if (deviation > CODEWORD_SKEW_SIZE)
                    toRemoveDetail.put(deviation, new ArrayList<Integer>());
                deviationCount = 0;
            }
            deviationCount++;
            toRemove.put(deviation, deviationCount);
            nonIgnoreCount++;
            if (deviation > CODEWORD_SKEW_SIZE) toRemoveDetail.get(deviation).add(codeWordIndex);
        }

        // Integer 80 percent: 10 codewords give 8, and 7 codewords give 5.
        int good_thresholdCount = nonIgnoreCount * 80 / 100;
        int good_removeCount = 0;
        // keep entries with a tolerated deviation
        for (int deviation = 0; deviation <= CODEWORD_SKEW_SIZE; deviation++) {
            int removeIndex = toRemove.indexOfKey(deviation);
            if (removeIndex >= 0) {
                good_removeCount += toRemove.valueAt(removeIndex);
                toRemove.removeAt(removeIndex);
            }
        }

        // keep the least frequent deviations until enough codewords are kept
        while (toRemove.size() > 0 && good_removeCount < good_thresholdCount) {
            int lowestDeviationCount = Integer.MAX_VALUE;
            int lowestDeviationIndex = -1;
            // Example with 10 codewords and a target of 8: six at deviation 0 are kept, then
            // deviation 13 with count 1 is kept, then deviation 50 with count 1, which reaches 8;
            // the two codewords at deviation 5 are removed.
            for (int deviationIndex = 0; deviationIndex < toRemove.size(); deviationIndex++) {
                int deviationCount = toRemove.valueAt(deviationIndex);
                // The strict comparison lets ties go to the lower index. SparseIntArray keeps its
                // keys ascending, so a tie goes to the smaller deviation.
                if (deviationCount < lowestDeviationCount) {
                    lowestDeviationIndex = deviationIndex;
                    lowestDeviationCount = deviationCount;
                }
            }
            if (lowestDeviationIndex >= 0) {
                good_removeCount += toRemove.valueAt(lowestDeviationIndex);
                toRemove.removeAt(lowestDeviationIndex);
            }
        }

        // remove the codewords of all remaining deviations
        int removedCount = 0;
        while (toRemove.size() > 0) {
            // Every key left here is above CODEWORD_SKEW_SIZE, so its index list exists.
            int removeDeviation = toRemove.keyAt(0);
            toRemove.removeAt(0);
            Iterator<Integer> iterator = toRemoveDetail.get(removeDeviation).iterator();
            while (iterator.hasNext()) {
                // Clearing the slot lets a later pass read that row again.
                codewords[iterator.next()] = null;
                removedCount++;
            }
        }
        return removedCount;
    }

    /**
     * Calculate the minimum codeword width using the topLeft and bottomLeft
     * codewords and the topRight and bottomRight codewords.
     */
    private static int getMinCodewordWidth(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        // The bottom width of a side is included only when that side's top width is positive. So 0
        // in topLeft drops bottomLeft as well, even when bottomLeft is known.
        int minWidth = Integer.MAX_VALUE;
        if (topLeft > 0) {
            minWidth = Math.min(Math.min(minWidth, topLeft), bottomLeft);
        }
        return topRight > 0 ? Math.min(Math.min(minWidth, topRight), bottomRight) : minWidth;
    }

    /**
     * Calculate the maximum codeword width using the topLeft and bottomLeft
     * codewords and the topRight and bottomRight codewords.
     */
    private static int getMaxCodewordWidth(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        // Follows the same side rule as getMinCodewordWidth and returns 0 when neither top width
        // is positive.
        int maxWidth = 0;
        if (topLeft > 0) {
            maxWidth = Math.max(Math.max(maxWidth, topLeft), bottomLeft);
        }
        return topRight > 0 ? Math.max(Math.max(maxWidth, topRight), bottomRight) : maxWidth;
    }

    /**
     * Detect Codewords in the image for the region represented by left or the right indicator column
     */
    private static HBDetectionResultRowIndicatorColumn getRowIndicatorColumn(HybridBitmap hBitmap, HBBoundingBox boundingBox, HBPoint startPoint, HBPoint endPoint, boolean loadLeftIndicator, int topCodewordWidth, int bottomCodeWordWidth, int minCodewordWidth, int maxCodewordWidth) {
        Codeword codeWord;
        ExpectedCodeword expectedCodeWord;

        // Each codeword found is stored at its image row, which then decides how later passes skip
        // and interpolate.
        HBDetectionResultRowIndicatorColumn rowIndicatorColumn = new HBDetectionResultRowIndicatorColumn(boundingBox, loadLeftIndicator);

        byte[] bitmapBuffer = hBitmap.getData();
        int rowWidth = hBitmap.getWidth();
        // The left column is read left to right from the inner corner. The right column is read
        // right to left, so its end column lies one width to the left of the start.
        int direction = loadLeftIndicator ? 1 : -1;
        ExpectedCodeword interpolatedBuffer = new ExpectedCodeword();

        // the first pass scans from the corner points, the second pass fills the gaps at interpolated positions
        for (int pass = 0; pass <= 1; pass++) {
            boolean firstPass = pass == 0;
            // The range found during a pass widens as codewords are found, and it becomes the
            // parameter range for the next pass.
            int passMinCodewordWidth = minCodewordWidth;
            int passMaxCodewordWidth = maxCodewordWidth;
            int topOffset = topCodewordWidth * direction;
            int bottomOffset = bottomCodeWordWidth * direction;

            // upwards from the top point
            int startColumn = startPoint.getX();
            int endColumn = startColumn + topOffset;
            // In the first pass, rows above the top point are read upward, each read starting at
            // the edges of the last codeword found. In the second pass, only empty rows are tried,
            // at interpolated positions.
            for (int imageRow = startPoint.getY(); imageRow >= boundingBox.getMinY(); imageRow--) {
                if (!firstPass) {
                    if (rowIndicatorColumn.getCodeword(imageRow) != null) continue;
                    expectedCodeWord = getInterpolatedCodeword(rowIndicatorColumn, imageRow, interpolatedBuffer);
                    // When no interpolation is possible for a row, the rest of this direction is
                    // abandoned.
                    if (expectedCodeWord == null) break;
                    startColumn = loadLeftIndicator ? expectedCodeWord.getStartX() : expectedCodeWord.getEndX();
                    endColumn = loadLeftIndicator ? expectedCodeWord.getEndX() : expectedCodeWord.getStartX();
                    maxCodewordWidth = expectedCodeWord.getWidth();
                    // A confident position fixes the width exactly, while a weak one falls back to
                    // the range gathered in this pass.
                    minCodewordWidth = expectedCodeWord.getConfidence() == 1 ? maxCodewordWidth : passMinCodewordWidth;
                    if (expectedCodeWord.getConfidence() != 1) maxCodewordWidth = passMaxCodewordWidth;
                }
                // Indicator reads are bounded by the whole image row rather than by the box, since
                // the indicator lies at the box's edge.
                codeWord = detectCodeword(bitmapBuffer, imageRow * rowWidth, 0, rowWidth, loadLeftIndicator, startColumn, endColumn, minCodewordWidth, maxCodewordWidth, true);
                if (codeWord != null) {
                    rowIndicatorColumn.setCodeword(imageRow, codeWord);
                    passMinCodewordWidth = Math.min(passMinCodewordWidth, codeWord.getWidth());
                    passMaxCodewordWidth = Math.max(passMaxCodewordWidth, codeWord.getWidth());
                    // Following the last codeword found lets the reads track a slanted column row
                    // by row.
                    startColumn = loadLeftIndicator ? codeWord.getStartX() : codeWord.getEndX();
                    endColumn = loadLeftIndicator ? codeWord.getEndX() : codeWord.getStartX();
                }
            }

            // downwards from the bottom point
            startColumn = endPoint.getX();
            endColumn = startColumn + bottomOffset;
            // Mirrors the upward scan, going downward from the bottom point to the box's last row.
            for (int imageRow = endPoint.getY(); imageRow <= boundingBox.getMaxY(); imageRow++) {
                if (!firstPass) {
                    if (rowIndicatorColumn.getCodeword(imageRow) != null) continue;
                    expectedCodeWord = getInterpolatedCodeword(rowIndicatorColumn, imageRow, interpolatedBuffer);
                    if (expectedCodeWord == null) break;
                    startColumn = loadLeftIndicator ? expectedCodeWord.getStartX() : expectedCodeWord.getEndX();
                    endColumn = loadLeftIndicator ? expectedCodeWord.getEndX() : expectedCodeWord.getStartX();
                    maxCodewordWidth = expectedCodeWord.getWidth();
                    minCodewordWidth = expectedCodeWord.getConfidence() == 1 ? maxCodewordWidth : passMinCodewordWidth;
                    if (expectedCodeWord.getConfidence() != 1) maxCodewordWidth = passMaxCodewordWidth;
                }
                codeWord = detectCodeword(bitmapBuffer, imageRow * rowWidth, 0, rowWidth, loadLeftIndicator, startColumn, endColumn, minCodewordWidth, maxCodewordWidth, true);
                if (codeWord != null) {
                    rowIndicatorColumn.setCodeword(imageRow, codeWord);
                    passMinCodewordWidth = Math.min(passMinCodewordWidth, codeWord.getWidth());
                    passMaxCodewordWidth = Math.max(passMaxCodewordWidth, codeWord.getWidth());
                    startColumn = loadLeftIndicator ? codeWord.getStartX() : codeWord.getEndX();
                    endColumn = loadLeftIndicator ? codeWord.getEndX() : codeWord.getStartX();
                }
            }

            // from both points towards each other
            int topRow = startPoint.getY();
            int topStartColumn = startPoint.getX();
            int topEndColumn = topStartColumn + topOffset;
            int bottomRow = endPoint.getY();
            int bottomStartColumn = endPoint.getX();
            int bottomEndColumn = bottomStartColumn + bottomOffset;
            // Two fronts advance from the top and bottom points until they meet. The row where
            // they meet is read once from each side; with rows 10 to 13 the order is 10, 13, 11,
            // 12 and then 12 again.
            while (topRow <= bottomRow) {
                if (firstPass || rowIndicatorColumn.getCodeword(topRow) == null) {
                    if (!firstPass) {
                        expectedCodeWord = getInterpolatedCodeword(rowIndicatorColumn, topRow, interpolatedBuffer);
                        if (expectedCodeWord == null) break;
                        topStartColumn = loadLeftIndicator ? expectedCodeWord.getStartX() : expectedCodeWord.getEndX();
                        topEndColumn = loadLeftIndicator ? expectedCodeWord.getEndX() : expectedCodeWord.getStartX();
                        maxCodewordWidth = expectedCodeWord.getWidth();
                        minCodewordWidth = expectedCodeWord.getConfidence() == 1 ? maxCodewordWidth : passMinCodewordWidth;
                        if (expectedCodeWord.getConfidence() != 1) maxCodewordWidth = passMaxCodewordWidth;
                    }
                    codeWord = detectCodeword(bitmapBuffer, topRow * rowWidth, 0, rowWidth, loadLeftIndicator, topStartColumn, topEndColumn, minCodewordWidth, maxCodewordWidth, true);
                    if (codeWord != null) {
                        rowIndicatorColumn.setCodeword(topRow, codeWord);
                        passMinCodewordWidth = Math.min(passMinCodewordWidth, codeWord.getWidth());
                        passMaxCodewordWidth = Math.max(passMaxCodewordWidth, codeWord.getWidth());
                        topStartColumn = loadLeftIndicator ? codeWord.getStartX() : codeWord.getEndX();
                        topEndColumn = loadLeftIndicator ? codeWord.getEndX() : codeWord.getStartX();
                    }
                }
                // topRow is advanced here, so the bottom read happens only while the fronts have
                // not yet passed each other.
                if (bottomRow != ++topRow) {
                    if (firstPass || rowIndicatorColumn.getCodeword(bottomRow) == null) {
                        if (!firstPass) {
                            expectedCodeWord = getInterpolatedCodeword(rowIndicatorColumn, bottomRow, interpolatedBuffer);
                            if (expectedCodeWord == null) break;
                            bottomStartColumn = loadLeftIndicator ? expectedCodeWord.getStartX() : expectedCodeWord.getEndX();
                            bottomEndColumn = loadLeftIndicator ? expectedCodeWord.getEndX() : expectedCodeWord.getStartX();
                            maxCodewordWidth = expectedCodeWord.getWidth();
                            minCodewordWidth = expectedCodeWord.getConfidence() == 1 ? maxCodewordWidth : passMinCodewordWidth;
                            if (expectedCodeWord.getConfidence() != 1) maxCodewordWidth = passMaxCodewordWidth;
                        }
                        codeWord = detectCodeword(bitmapBuffer, bottomRow * rowWidth, 0, rowWidth, loadLeftIndicator, bottomStartColumn, bottomEndColumn, minCodewordWidth, maxCodewordWidth, true);
                        if (codeWord != null) {
                            rowIndicatorColumn.setCodeword(bottomRow, codeWord);
                            passMinCodewordWidth = Math.min(passMinCodewordWidth, codeWord.getWidth());
                            passMaxCodewordWidth = Math.max(passMaxCodewordWidth, codeWord.getWidth());
                            bottomStartColumn = loadLeftIndicator ? codeWord.getStartX() : codeWord.getEndX();
                            bottomEndColumn = loadLeftIndicator ? codeWord.getEndX() : codeWord.getStartX();
                        }
                    }
                    bottomRow--;
                }
            }
            // The second pass starts from the range widened by every codeword found in the first.
            minCodewordWidth = passMinCodewordWidth;
            maxCodewordWidth = passMaxCodewordWidth;

            if (firstPass) {
                // Only the first pass clears stray codewords, so the second pass can refill those
                // rows at interpolated positions.
                removeCodewordsWithInconsistentWidth(rowIndicatorColumn);
            }
        }
        
        return rowIndicatorColumn;
    }

    /**
     * Merge barcode metadata and boundary box information from the left and right row indicator columns
     * into a standard DetectionResult
     */
    private static HBDetectionResult merge(HBDetectionResultRowIndicatorColumn leftRowIndicatorColumn, HBDetectionResultRowIndicatorColumn rightRowIndicatorColumn) throws NotFoundException {
        // A null result makes decode throw NotFoundException.
        if (leftRowIndicatorColumn == null && rightRowIndicatorColumn == null) {
            return null;
        }
        // Returns null when the two sides give different metadata, and decode then reports the
        // symbol as not found.
        BarcodeMetadata barcodeMetadata = getBarcodeMetadata(leftRowIndicatorColumn, rightRowIndicatorColumn);
        if (barcodeMetadata == null) {
            return null;
        }

        // Each box is extended by the rows the metadata says are missing before the two are
        // merged; a null side gives a null box.
        HBBoundingBox merged = HBBoundingBox.merge(
                adjustBoundingBox(barcodeMetadata, leftRowIndicatorColumn),
                adjustBoundingBox(barcodeMetadata, rightRowIndicatorColumn));

        return new HBDetectionResult(barcodeMetadata, merged);
    }

    /**
     * Adjust the provided boundary box to account for barcode rows that may have been missed
     * on top or bottom of the indicator column.
     */
    private static HBBoundingBox adjustBoundingBox(BarcodeMetadata barcodeMetadata, HBDetectionResultRowIndicatorColumn rowIndicatorColumn) throws NotFoundException {
        if (rowIndicatorColumn == null) {
            return null;
        }
        // A null from getRowHeights leaves this side without a box.
        int[] rowHeights = rowIndicatorColumn.getRowHeights(barcodeMetadata);
        if (rowHeights == null) {
            return null;
        }
        Codeword[] codewords = rowIndicatorColumn.getCodewords();
        int maxRowHeight = getMax(rowHeights);
        
        // When row numbers fall from top to bottom, the column is read upside down, so the missing
        // rows at the top come from the end of rowHeights.
        boolean isAscending = isRowNumberAscending(codewords);
        int missingStartRows = 0;
        // Shortfalls are summed up to and including the first barcode row that was seen at all.
        // With heights 0, 0, 4, 5, 5 and a maximum of 5, this gives 5 + 5 + 1 = 11.
        if (isAscending) {
            for (int rowHeight : rowHeights) {
                missingStartRows += (maxRowHeight - rowHeight);

                if (rowHeight > 0) break;
            }
        } else {
            for (int i = rowHeights.length - 1; i >= 0; i--) {
                int rowHeight = rowHeights[i];

                missingStartRows += (maxRowHeight - rowHeight);

                if (rowHeight > 0) break;
            }
        }

        // Empty slots at the top of the column are rows already inside the box, so they are
        // subtracted. With 11 missing rows and 3 leading nulls, 8 rows are added.
        for (int currentRow = 0; missingStartRows > 0 && codewords[currentRow] == null; currentRow++, missingStartRows--);
        int missingEndRows = 0;
        // Mirrors the start count at the other end: with heights ending 5, 3 and a maximum of 5, 2
        // rows are missing below.
        if (isAscending) {
            for (int i = rowHeights.length - 1; i >= 0; i--) {
                int rowHeight = rowHeights[i];

                missingEndRows += maxRowHeight - rowHeight;

                if (rowHeight > 0) break;
            }
        } else {
            for (int rowHeight : rowHeights) {
                missingEndRows += maxRowHeight - rowHeight;

                if (rowHeight > 0) break;
            }
        }
        for (int currentRow = codewords.length - 1; missingEndRows > 0 && codewords[currentRow] == null; currentRow--, missingEndRows--);
        
        // The indicator column's own box is extended on its side by the remaining counts.
        return rowIndicatorColumn.getBoundingBox().addMissingRows(missingStartRows, missingEndRows, rowIndicatorColumn.isLeft());
    }

    private static boolean isRowNumberAscending(Codeword[] codewords) {
        
        boolean result = true;
        if (codewords != null) {
            Codeword prevValidCodeword = null;
            for (Codeword codeword : codewords) {
                if (codeword != null) {
                    if (prevValidCodeword == null) {
                        prevValidCodeword = codeword;
                    } else {
                        // The first two different row numbers decide the order. A column with
                        // fewer than two distinct row numbers counts as ascending.
                        if (prevValidCodeword.getRowNumber() != codeword.getRowNumber()) {
                            result = codeword.getRowNumber() > prevValidCodeword.getRowNumber();
                            break;
                        }
                    }
                }
            }
        }
        
        return result;
    }

    private static int getMax(int[] values) {
        // An empty array gives Integer.MIN_VALUE.
        int maxValue = Integer.MIN_VALUE;
        for (int value : values) {
            maxValue = Math.max(maxValue, value);
        }
        return maxValue;
    }

    private static BarcodeMetadata getBarcodeMetadata(HBDetectionResultRowIndicatorColumn leftRowIndicatorColumn, HBDetectionResultRowIndicatorColumn rightRowIndicatorColumn) {
        BarcodeMetadata leftBarcodeMetadata;
        // Each side is used alone when the other is missing or has no metadata; when both sides
        // are present, they must agree.
        if (leftRowIndicatorColumn == null || (leftBarcodeMetadata = leftRowIndicatorColumn.getBarcodeMetadata()) == null) {
            return rightRowIndicatorColumn == null ? null : rightRowIndicatorColumn.getBarcodeMetadata();
        }
        
        BarcodeMetadata rightBarcodeMetadata;
        if (rightRowIndicatorColumn == null || (rightBarcodeMetadata = rightRowIndicatorColumn.getBarcodeMetadata()) == null) {
            return leftBarcodeMetadata;
        }

        // Any difference in column count, error correction level or row count makes the result
        // null.
        if (leftBarcodeMetadata.getColumnCount() != rightBarcodeMetadata.getColumnCount() ||
        leftBarcodeMetadata.getErrorCorrectionLevel() != rightBarcodeMetadata.getErrorCorrectionLevel() ||
        leftBarcodeMetadata.getRowCount() != rightBarcodeMetadata.getRowCount()) {
            return null;
        }
        return leftBarcodeMetadata;
    }

    private static Codeword findCodeword(int[] moduleBitCount, int moduleTotal, int startColumn, boolean leftToRight, boolean slightErrorGetAStab) {
        int startX, endX;
        // A left-to-right start column is the first pixel of the codeword, and endX is exclusive.
        if (leftToRight) {
            startX = startColumn;
            endX = startColumn + moduleTotal;
        } else {
            // A right-to-left start column is the codeword's rightmost pixel. With startColumn 120
            // and width 34, endX is 121 and startX is 87.
            endX = startColumn + 1;
            startX = endX - moduleTotal;
        }

        int decodedValue;
        int symbolTableBucket;
        // With the flag set, the nearest symbol is used instead of demanding an exact match.
        if (slightErrorGetAStab) {
            decodedValue = PDF417CodewordDecoder.getNearestSymbol(moduleBitCount, moduleTotal);
        } else {
            decodedValue = PDF417CodewordDecoder.getSymbol(moduleBitCount, moduleTotal);
        }
        symbolTableBucket = PDF417Common.getSymbolIndex(decodedValue);
        if (symbolTableBucket < 0 && slightErrorGetAStab)
            symbolTableBucket = PDF417Common.getSymbolIndex(PDF417CodewordDecoder.getNearestSymbol(moduleBitCount, moduleTotal));
        
        Codeword codeword = null;
        if (symbolTableBucket >= 0) {
            // Gather all the information about a codeword and return it
            int finalValue = PDF417Common.CODEWORD_TABLE[symbolTableBucket];
            // The table value is reduced by one and then split by 929. A table value of 935 gives
            // 934, which is row number 3 and codeword 5.
            finalValue = finalValue - 1;
            int rowNumber = (finalValue / 929) * 3;// base 0 row number
            int actualCodeword = finalValue % 929;
            codeword = new Codeword(startX, endX, rowNumber, actualCodeword);
        }
        return codeword;
    }

    /**
     * Reverses the array in place, so counts read right to left come out in left-to-right order.
     */
    private static void reverse(int[] bitCount) {
        if (bitCount != null) {
            int idx1 = bitCount.length - 1;
            int maxHalf = bitCount.length / 2;
            for (int idx0 = 0; idx0 < maxHalf; idx0++, idx1--) {
                int temp = bitCount[idx0];
                bitCount[idx0] = bitCount[idx1];
                bitCount[idx1] = temp;
            }
        }
    }

    private static Codeword detectCodeword(byte[] bitmapData, int rowBitpos, int bitPosLimitLeft, int bitPosLimitRight, boolean scanLeftToRight, int startColumn, int endColumn, int minCodewordWidth, int maxCodewordWidth, boolean rowOffsetSearch) {
        // A read whose expected span leaves the allowed pixel range is rejected before the bitmap
        // is touched.
        if (scanLeftToRight) {
            if (startColumn < bitPosLimitLeft || endColumn > bitPosLimitRight)
                return null;
        } else {
            if (endColumn < bitPosLimitLeft || startColumn > bitPosLimitRight)
                return null;
        }

        // A right-to-left start column is an exclusive right edge, so reading begins one pixel to
        // its left, for example at 120 for an edge of 121.
        int reference = (scanLeftToRight ? startColumn : startColumn - 1);
        int foundStart = adjustCodewordStartColumn(bitmapData, rowBitpos, bitPosLimitLeft, bitPosLimitRight, scanLeftToRight, reference);
        // Run counts start at the border found by adjustCodewordStartColumn rather than at the
        // expected column.
        int[] moduleBitCount = getModuleBitCount(bitmapData, rowBitpos, bitPosLimitLeft, bitPosLimitRight, scanLeftToRight, foundStart);
        int moduleTotal = 0;
        Codeword codeword = null;
        int[] moduleBitCountWithReset = null;
        int moduleTotalWithReset = 0;

        if (moduleBitCount != null) {
            // Counts read right to left are reversed, so findCodeword always gets left-to-right
            // order.
            if (!scanLeftToRight) {
                reverse(moduleBitCount);
            }
            moduleTotal = MathUtils.sum(moduleBitCount);

            // A width outside the allowed range drops the run counts and switches to the
            // border-to-border fallback below.
            if (checkCodewordSkew(moduleTotal, minCodewordWidth, maxCodewordWidth)) {
                codeword = findCodeword(moduleBitCount, moduleTotal, foundStart, scanLeftToRight, false);
            } else {
                moduleBitCount = null;
            }
        }

        if (moduleBitCount == null) {
            // fall back to the width between the detected start and end borders
            int increment = scanLeftToRight ? 1 : -1;
            // Looks for the end border near the expected end column, searching in the opposite
            // direction and stepping one pixel back out. For a left-to-right read with its end at
            // 134, the search starts at 133, and a border found there gives 134.
            int foundEnd = adjustCodewordStartColumn(bitmapData, rowBitpos, bitPosLimitLeft, bitPosLimitRight, !scanLeftToRight, endColumn - increment) + increment;
            // The span between the two borders must itself fit the width range before it is split
            // into modules.
            moduleTotalWithReset = Math.abs(foundEnd - foundStart);
            if (checkCodewordSkew(moduleTotalWithReset, minCodewordWidth, maxCodewordWidth)) {
                moduleBitCountWithReset = getNormalizedModuleBitCount(bitmapData, rowBitpos, scanLeftToRight, foundStart, foundEnd);
                if (moduleBitCountWithReset != null) {
                    if (!scanLeftToRight) {
                        reverse(moduleBitCountWithReset);
                    }
                    codeword = findCodeword(moduleBitCountWithReset, moduleTotalWithReset, foundStart, scanLeftToRight, false);
                }
            }
        }

        // Exact decoding is tried on both measurements before either one is decoded to its nearest
        // symbol.
        if (codeword == null && moduleBitCount != null) {
            codeword = findCodeword(moduleBitCount, moduleTotal, foundStart, scanLeftToRight, true);
        }

        if (codeword == null && moduleBitCountWithReset != null) {
            codeword = findCodeword(moduleBitCountWithReset, moduleTotalWithReset, foundStart, scanLeftToRight, true);
        }

        return codeword;
    }

    /**
     * Orders its attempts by rowOffsetSearch. When false, it decodes the border-to-border span
     * first, then the run counts, then the nearest symbol of the span and then of the runs. When
     * true, it starts with the run counts, then the span, then the nearest symbol of the runs and
     * then of the span.
     */
    private static Codeword detectCodeword2(byte[] bitmapData, int rowBitpos, int bitPosLimitLeft, int bitPosLimitRight, boolean scanLeftToRight, int startColumn, int endColumn, int minCodewordWidth, int maxCodewordWidth, boolean rowOffsetSearch) {
        if (scanLeftToRight) {
            if (startColumn < bitPosLimitLeft || endColumn > bitPosLimitRight) return null;
        } else {
            if (endColumn < bitPosLimitLeft || startColumn > bitPosLimitRight) return null;
        }

        startColumn = scanLeftToRight ? startColumn : startColumn - 1;
        // Unlike detectCodeword, the end column is shifted too, so a right-to-left end border
        // search starts at the caller's own end column.
        endColumn = scanLeftToRight ? endColumn : endColumn - 1;

        Codeword codeWord = null;
        int foundStart;
        int[] moduleBitCountWithReset = null;
        int moduleTotalWithReset = 0;
        
        foundStart = adjustCodewordStartColumn(bitmapData, rowBitpos, bitPosLimitLeft, bitPosLimitRight, scanLeftToRight, startColumn);
        
        if (!rowOffsetSearch) {
            int foundEnd;
            foundEnd = adjustCodewordStartColumn(bitmapData, rowBitpos, bitPosLimitLeft, bitPosLimitRight, !scanLeftToRight, endColumn - (scanLeftToRight ? 1 : -1));
            foundEnd = foundEnd + (scanLeftToRight ? 1 : -1);
            moduleTotalWithReset = Math.abs(foundEnd - foundStart);
            if (checkCodewordSkew(moduleTotalWithReset, minCodewordWidth, maxCodewordWidth)) {
                moduleBitCountWithReset = getNormalizedModuleBitCount(bitmapData, rowBitpos, scanLeftToRight, foundStart, foundEnd);
                if (moduleBitCountWithReset != null) {
                    
                    if (!scanLeftToRight) {
                        reverse(moduleBitCountWithReset);
                    }
                    codeWord = findCodeword(moduleBitCountWithReset, moduleTotalWithReset, foundStart, scanLeftToRight, false);
                }
            }
        }

        int[] moduleBitCount = null;
        int moduleTotal = 0;
        // The run counts are taken only when the span decode has not already produced a codeword.
        if (codeWord == null) {
            boolean reverse = !scanLeftToRight;
            moduleBitCount = getModuleBitCount(bitmapData, rowBitpos, bitPosLimitLeft, bitPosLimitRight, scanLeftToRight, foundStart);
            if (moduleBitCount != null) {
                if (reverse) reverse(moduleBitCount);
                moduleTotal = MathUtils.sum(moduleBitCount);

                if (checkCodewordSkew(moduleTotal, minCodewordWidth, maxCodewordWidth)) {
                    codeWord = findCodeword(moduleBitCount, moduleTotal, foundStart, scanLeftToRight, false);
                } else {
                    moduleBitCount = null;
                }
            }
        }

        // With rowOffsetSearch set, the span between the borders comes only after the run counts.
        if (codeWord == null && rowOffsetSearch) {
            int foundEnd;
            foundEnd = adjustCodewordStartColumn(bitmapData, rowBitpos, bitPosLimitLeft, bitPosLimitRight, !scanLeftToRight, endColumn - (scanLeftToRight ? 1 : -1));
            foundEnd = foundEnd + (scanLeftToRight ? 1 : -1);
            moduleTotalWithReset = Math.abs(foundEnd - foundStart);
            if (checkCodewordSkew(moduleTotalWithReset, minCodewordWidth, maxCodewordWidth)) {
                moduleBitCountWithReset = getNormalizedModuleBitCount(bitmapData, rowBitpos, scanLeftToRight, foundStart, foundEnd);

                if (moduleBitCountWithReset != null) {
                    if (!scanLeftToRight) {
                        reverse(moduleBitCountWithReset);
                    }
                    codeWord = findCodeword(moduleBitCountWithReset, moduleTotalWithReset, foundStart, scanLeftToRight, false);
                }
            }
        }

        // The nearest-symbol fallbacks follow the same order as the exact attempts, and each one
        // is guarded by the flag.
        if (codeWord == null && moduleBitCountWithReset != null && !rowOffsetSearch) {
            codeWord = findCodeword(moduleBitCountWithReset, moduleTotalWithReset, foundStart, scanLeftToRight, true);
        }

        if (codeWord == null && moduleBitCount != null && rowOffsetSearch) {
            codeWord = findCodeword(moduleBitCount, moduleTotal, foundStart, scanLeftToRight, true);
        }

        if (codeWord == null && moduleBitCountWithReset != null && rowOffsetSearch) {
            codeWord = findCodeword(moduleBitCountWithReset, moduleTotalWithReset, foundStart, scanLeftToRight, true);
        }

        if (codeWord == null && moduleBitCount != null && !rowOffsetSearch) {
            codeWord = findCodeword(moduleBitCount, moduleTotal, foundStart, scanLeftToRight, true);
        }

        return codeWord;
    }

    private static int adjustCodewordStartColumn(byte[] bitmapData, int rowBitpos, int bitPosLimitLeft, int bitPosLimitRight, boolean scanLeftToRight, int startColumn) {
        // Returns a border within a few pixels of the start column. Going left to right, it steps
        // left over set pixels and then right over clear ones, landing on the first set pixel of
        // the run. For example, with 98 clear and 99 to 101 set, a start of 100 or 98 both give
        // 99.
        int increment = scanLeftToRight ? -1 : 1;
        // step towards left and then right until we find the codeword´s border
        for (int pass = 0; pass < 2; pass++) {
            int imageColumn = startColumn;
            // Each pass stops at the allowed pixel limit or at the first pixel whose lowest bit
            // differs from the one being stepped over.
            while ((scanLeftToRight ? imageColumn >= bitPosLimitLeft : imageColumn < bitPosLimitRight) && scanLeftToRight == ((bitmapData[rowBitpos + imageColumn] & 0x01) != 0)) {
                // A run reaching more than CODEWORD_SKEW_SIZE pixels past the pass's start gives
                // up and returns that start. For the second pass, that start is where the first
                // pass stopped.
                if (Math.abs(startColumn - imageColumn) > CODEWORD_SKEW_SIZE) {
                    return startColumn;
                }
                imageColumn += increment;
            }
            // The second pass turns around and steps over the opposite pixel value, beginning
            // where the first pass stopped.
            increment = -increment;
            scanLeftToRight = !scanLeftToRight;
            startColumn = imageColumn;
        }
        return startColumn;
    }

    private static int[] getModuleBitCount(byte[] bitmapData, int rowBitpos, int bitPosLimitLeft, int bitPosLimitRight, boolean scanLeftToRight, int startColumn) {
        // Counts the lengths of 8 alternating runs, starting with set pixels when reading left to
        // right and clear pixels when reading right to left. When the first pixel does not match,
        // the first count stays 0.
        int imageColumn = startColumn;
        int[] moduleBitCount = new int[8];
        int moduleNumber = 0;
        int increment = scanLeftToRight ? 1 : -1;
        boolean isWhite = scanLeftToRight;
        while ((scanLeftToRight ? imageColumn < bitPosLimitRight : imageColumn >= bitPosLimitLeft) && moduleNumber < moduleBitCount.length) {
            if (((bitmapData[rowBitpos + imageColumn] & 0x01) != 0) == isWhite) {
                moduleBitCount[moduleNumber]++;
                imageColumn += increment;
            } else {
                // A change of pixel value closes the current run without moving, so the same pixel
                // is counted in the next run.
                moduleNumber++;
                isWhite = !isWhite;
            }
        }
        // The counts are accepted when a ninth run's first pixel closed the eighth run, or when
        // the pixel limit ended the eighth run.
        if (moduleNumber == moduleBitCount.length || ((scanLeftToRight ? imageColumn == bitPosLimitRight : imageColumn == bitPosLimitLeft) && moduleNumber == moduleBitCount.length - 1)) {
            return moduleBitCount;
        }
        return null;
    }

    private static int[] getNormalizedModuleBitCount(byte[] bitmapData, int rowBitpos, boolean scanLeftToRight, int startColumn, int endColumn) {
        // Resamples the span into 17 equal modules and back to pixel resolution, so uneven run
        // widths snap to whole modules. With 34 pixels, each module covers exactly 2 pixels.
        int pixelCount = Math.abs(endColumn - startColumn);

        // Repeat every pixel 17 times so the run can be split evenly into the 17 modules of a codeword
        boolean[] lineBuff = new boolean[pixelCount * 17];
        int increment = scanLeftToRight ? 1 : -1;
        int imageColumn = startColumn;
        int pBuffIdx = 0;
        for (int i = 0; i < pixelCount; i++) {
            boolean current = (bitmapData[rowBitpos + imageColumn] & 0x01) != 0;
            imageColumn += increment;
            for (int segment = 0; segment < 17; segment++) {
                lineBuff[pBuffIdx++] = current;
            }
        }

        // Majority vote for every module
        boolean[] modules = new boolean[17];
        // A module is set when more than (pixelCount - 1) / 2 of its samples are set. With 34
        // pixels, a tie of 17 out of 34 already counts as set, while 35 pixels need 18.
        int endColumnHalf = (pixelCount - 1) / 2;
        pBuffIdx = 0;
        for (int module = 0; module < 17; module++) {
            int bCount = 0;
            for (int segment = 0; segment < pixelCount; segment++) {
                if (lineBuff[pBuffIdx++]) {
                    bCount++;
                }
            }
            // In the 34-pixel case, each module's samples are its two pixels 17 times each, so one
            // set pixel is enough to make the module set.
            modules[module] = bCount > endColumnHalf;
        }

        // Expand the modules back to the scaled buffer
        pBuffIdx = 0;
        for (int module = 0; module < 17; module++) {
            boolean current = modules[module];
            for (int segment = 0; segment < pixelCount; segment++) {
                lineBuff[pBuffIdx++] = current;
            }
        }

        // Reduce to pixel resolution again
        boolean[] result = new boolean[pixelCount];
        pBuffIdx = 0;
        for (int i = 0; i < pixelCount; i++) {
            int bCount = 0;
            for (int segment = 0; segment < 17; segment++) {
                if (lineBuff[pBuffIdx++]) {
                    bCount++;
                }
            }
            // A pixel is set when at least 9 of its 17 samples fall in set modules.
            result[i] = bCount > 17 / 2;
        }

        // Normalized module bit count for result
        int[] moduleBitCount = new int[8];
        int moduleNumber = 0;
        pBuffIdx = 0;
        // The runs start with set pixels when reading left to right, matching getModuleBitCount.
        boolean isWhite = scanLeftToRight;
        while (pBuffIdx < result.length && moduleNumber < moduleBitCount.length) {
            if (result[pBuffIdx] == isWhite) {
                moduleBitCount[moduleNumber]++;
                pBuffIdx++;
            } else {
                moduleNumber++;
                isWhite = !isWhite;
            }
        }
        // Exactly 8 runs must cover the resampled span, with the last run allowed to end at the
        // span's end. So the counts always add up to pixelCount.
        if (moduleNumber == moduleBitCount.length - 1)
            return moduleBitCount;
        return null;
    }

    private static ExpectedCodeword getExpectedCodeword(HBDetectionResult result, int column, int row, boolean scanLeftToRight, boolean relaxed, ExpectedCodeword interpolated, ExpectedCodeword adjacentInterpolated) {
        // A left-to-right read takes its neighbour from the column on the left, and a
        // right-to-left read from the column on the right.
        int offset = scanLeftToRight ? 1 : -1;

        // The result shares the interpolated buffer with the return value below, so its edges and
        // confidence are read before that buffer is reinitialized.
        ExpectedCodeword refCodeword = getInterpolatedCodeword(result.getDetectionResultColumn(column), row, interpolated);
        // Without relaxation, this column's own interpolation is used whenever there is one.
        if (!relaxed && refCodeword != null)
            return refCodeword;

        // The neighbour is one this direction has already passed, or an indicator column at either
        // end.
        HBDetectionResultColumn adjacentColumn = isValidBarcodeColumn(result, column - offset) ? result.getDetectionResultColumn(column - offset) : null;

        if (adjacentColumn != null) {
            ExpectedCodeword adjacentCodeword = getInterpolatedCodeword(adjacentColumn, row, adjacentInterpolated);

            if (adjacentCodeword != null || refCodeword != null) {
                int startX, endX;
                if (adjacentCodeword != null) {
                    // With a neighbour codeword, the read starts where that codeword ends. A
                    // left-to-right neighbour ending at 150 with a width of 34 gives 150 to 184; a
                    // right-to-left neighbour starting at 200 gives 166 to 200.
                    int width = refCodeword != null ? refCodeword.getWidth() : adjacentCodeword.getWidth();

                    if (scanLeftToRight) {
                        startX = adjacentCodeword.getEndX();
                        endX = adjacentCodeword.getEndX() + width;
                    } else {
                        startX = adjacentCodeword.getStartX() - width;
                        endX = adjacentCodeword.getStartX();
                    }
                } else {
                    startX = refCodeword.getStartX();
                    endX = refCodeword.getEndX();
                }

                // Confidence comes only from this column's own estimate, so a position based only
                // on the neighbour always has confidence 0.
                int confidence = (refCodeword != null ? refCodeword.getConfidence() : 0);
                return interpolated.initialize(startX, endX, confidence);
            }
        }
        return null;
    }

    private static ExpectedCodeword getInterpolatedCodeword(HBDetectionResultColumn resultColumn, int row, ExpectedCodeword getInterpolatedCodeWordBuffer) {
        if (resultColumn == null) return null;
        
        // A codeword already in the row is returned with confidence 1.
        Codeword codeword = resultColumn.getCodeword(row);
        if (codeword != null) return getInterpolatedCodeWordBuffer.initialize(codeword.getStartX(), codeword.getEndX(), 1);
        
        Codeword[] codewords = resultColumn.getCodewords();

        // Neighbours are searched by codeword slot, the index that imageRowToCodewordIndex maps
        // the row to.
        int index = resultColumn.imageRowToCodewordIndex(row);
        int prevIdx = index;
        Codeword prevCodeword = null;
        while (--prevIdx >= 0) {
            prevCodeword = codewords[prevIdx];
            if (prevCodeword != null) break;
        }
        if (prevCodeword == null) prevIdx = -1;
        
        int nextIdx = index;
        Codeword nextCodeword = null;
        while (++nextIdx < codewords.length) {
            nextCodeword = codewords[nextIdx];
            if (nextCodeword != null) break;
        }
        if (nextCodeword == null) nextIdx = -1;

        // Both prev and next codewords are present, interpolate
        if (prevCodeword != null && nextCodeword != null) {
            // Edges are interpolated linearly in 16.16 fixed point and rounded by adding half a
            // unit. This needs coordinates below 32768 so the shifted values fit in an int.
            int row_diff = nextIdx - prevIdx;
            
            int start_x_diff = nextCodeword.getStartX() - prevCodeword.getStartX();
            int start_x_step = (start_x_diff << 16) / row_diff;
            int start_x_base = prevCodeword.getStartX() << 16;
            
            int end_x_diff = nextCodeword.getEndX() - prevCodeword.getEndX();
            int end_x_step = (end_x_diff << 16) / row_diff;
            int end_x_base = prevCodeword.getEndX() << 16;
            
            int delta = index - prevIdx;
            
            // Example: previous slot 10 at x 100 and next slot 14 at x 108 give a step of 2 per
            // slot, so slot 12 gets 104.
            int start_x = (start_x_base + (1 << 15)) + start_x_step * delta;
            start_x = start_x >> 16;
            int end_x = (end_x_base + (1 << 15)) + end_x_step * delta;
            end_x = end_x >> 16;
            
            // This value equals half the gap between the two neighbours, so slots 10 and 14 give 2
            // and confidence 1.
            int delta_in_rows = (nextIdx - index + delta) / 2;
            return getInterpolatedCodeWordBuffer.initialize(start_x, end_x, (delta_in_rows >= MAX_CONFIDENCE_DISTANCE ? 0 : 1));
        }
        // There is no next codeword, extrapolate from the first codeword and the previous one
        if (prevCodeword != null) {
            Codeword firstCodeword = null;
            int firstIdx = -1;
            // firstCodeword stays null unless some slot before prevIdx holds a codeword, since the
            // last slot checked in a failed search is null.
            for (int i = 0; i < prevIdx; i++) {
                firstCodeword = codewords[i];
                if (firstCodeword != null) {
                    firstIdx = i;
                    break;
                }
            }
            // Confidence here depends on the distance from the previous codeword alone.
            int delta_in_rows = index - prevIdx;
            if (firstCodeword != null) {
                int row_diff = prevIdx - firstIdx;
                // Continues the slope from the first to the previous codeword. With slot 2 at x 90
                // and slot 6 at x 98, slot 9 gets 98 + 3 * 2 = 104.
                int start_x_step = ((prevCodeword.getStartX() - firstCodeword.getStartX()) << 16) / row_diff;
                int end_x_step = ((prevCodeword.getEndX() - firstCodeword.getEndX()) << 16) / row_diff;
                int start_x = ((prevCodeword.getStartX() << 16) + (1 << 15) + start_x_step * delta_in_rows) >> 16;
                int end_x = ((prevCodeword.getEndX() << 16) + (1 << 15) + end_x_step * delta_in_rows) >> 16;
                return getInterpolatedCodeWordBuffer.initialize(start_x, end_x, (delta_in_rows >= MAX_CONFIDENCE_DISTANCE ? 0 : 1));
            }
            // repeat previous codeword
            return getInterpolatedCodeWordBuffer.initialize(prevCodeword.getStartX(), prevCodeword.getEndX(), (delta_in_rows >= MAX_CONFIDENCE_DISTANCE ? 0 : 1));
        }
        // There is no previous codeword, extrapolate from the next codeword and the last one
        if (nextCodeword != null) {
            Codeword lastCodeword = null;
            int lastIdx = -1;
            // Searches from the end down to just after nextIdx for the last codeword, in the same
            // way as the search for the first one.
            for (int i = codewords.length - 1; i > nextIdx; i--) {
                lastCodeword = codewords[i];
                if (lastCodeword != null) {
                    lastIdx = i;
                    break;
                }
            }
            int delta_in_rows = nextIdx - index;
            if (lastCodeword != null) {
                int row_diff = lastIdx - nextIdx;
                int start_x_step = ((lastCodeword.getStartX() - nextCodeword.getStartX()) << 16) / row_diff;
                int end_x_step = ((lastCodeword.getEndX() - nextCodeword.getEndX()) << 16) / row_diff;
                // The slope is applied backward from the next codeword toward the requested slot.
                int start_x = ((nextCodeword.getStartX() << 16) + (1 << 15) - start_x_step * delta_in_rows) >> 16;
                int end_x = ((nextCodeword.getEndX() << 16) + (1 << 15) - end_x_step * delta_in_rows) >> 16;
                return getInterpolatedCodeWordBuffer.initialize(start_x, end_x, (delta_in_rows >= MAX_CONFIDENCE_DISTANCE ? 0 : 1));
            }
            // repeat next codeword
            return getInterpolatedCodeWordBuffer.initialize(nextCodeword.getStartX(), nextCodeword.getEndX(), (delta_in_rows >= MAX_CONFIDENCE_DISTANCE ? 0 : 1));
        }
        
        return null;
    }

    private static boolean isValidBarcodeColumn(HBDetectionResult detectionResult, int barcodeColumn) {
        // Valid columns run from the left indicator at 0 to the right indicator at columnCount +
        // 1.
        return (barcodeColumn >= 0) && (barcodeColumn <= detectionResult.getBarcodeColumnCount() + 1);
    }

    /**
     * Create the decoder result from the codewords collected in the detection result.
     */
    private static DecoderResult createDecoderResult(HBDetectionResult detectionResult, HBHintHolder resultHint) throws FormatException, ChecksumException, NotFoundException {
        // The matrix may come from the hint and already hold values from an earlier call.
        BarcodeValue[][] barcodeMatrix = createBarcodeMatrix(detectionResult, resultHint);
        // Fixes the first data value before any codeword is copied out of the matrix.
        adjustCodewordCount(detectionResult, barcodeMatrix);
        Collection<Integer> erasures = new ArrayList<Integer>();
        // Only data columns fill this array. A cell with no value stays 0 and is listed as an
        // erasure.
        int[] codewords = new int[detectionResult.getBarcodeRowCount() * detectionResult.getBarcodeColumnCount()];
        List<int[]> ambiguousIndexValues = new ArrayList<int[]>();
        List<Integer> ambiguousIndexes = new ArrayList<Integer>();
        for (int row = 0; row < detectionResult.getBarcodeRowCount(); row++) {
            for (int column = 0; column < detectionResult.getBarcodeColumnCount(); column++) {
                // Matrix column 0 is the left indicator, so data column c sits at c + 1.
                int[] values = barcodeMatrix[row][column + 1].getValue();
                int codewordIndex = row * detectionResult.getBarcodeColumnCount() + column;
                // An empty cell is an erasure, a single value is used directly, and several values
                // are tried in turn below.
                if (values.length == 0) {
                    erasures.add(codewordIndex);
                } else if (values.length == 1) {
                    codewords[codewordIndex] = values[0];
                } else {
                    ambiguousIndexes.add(codewordIndex);
                    ambiguousIndexValues.add(values);
                }
            }
        }
        int[][] ambiguousIndexValuesArray = new int[ambiguousIndexValues.size()][];
        for (int i = 0; i < ambiguousIndexValuesArray.length; i++) {
            ambiguousIndexValuesArray[i] = ambiguousIndexValues.get(i);
        }
        // The ambiguous values are passed in as arrays lined up with their codeword indexes.
        DecoderResult result = createDecoderResultFromAmbiguousValues(detectionResult.getBarcodeECLevel(), codewords, PDF417Common.toIntArray(erasures), PDF417Common.toIntArray(ambiguousIndexes), ambiguousIndexValuesArray);
        // A successful decode clears the hint, so a stored matrix carries over only from an
        // attempt that threw.
        if (result != null && resultHint != null)
            resultHint.Hint = null;
        return result;
    }

    /**
     * Tries the combinations of the ambiguous codeword values, a limited number of times, until
     * the codewords can be decoded.
     */
    private static DecoderResult createDecoderResultFromAmbiguousValues(int ecLevel, int[] codewords, int[] erasureArray, int[] ambiguousIndexes, int[][] ambiguousIndexValues) throws FormatException, ChecksumException {
        // One choice index per ambiguous position, and all of them start at the first candidate.
        int[] ambiguousIndexCount = new int[ambiguousIndexes.length];
        int tries = 5;
        // At most 5 combinations are decoded before a ChecksumException ends the search.
        while (tries-- > 0) {
            for (int i = 0; i < ambiguousIndexCount.length; i++) {
                codewords[ambiguousIndexes[i]] = ambiguousIndexValues[i][ambiguousIndexCount[i]];
            }
            try {
                return decodeCodewords(codewords, ecLevel, erasureArray);
            } catch (ChecksumException e) {
                // With nothing ambiguous, a retry would repeat the same codewords, so the first
                // checksum failure is final.
                if (ambiguousIndexCount.length == 0) {
                    throw ChecksumException.getChecksumInstance();
                }
                // Advances the choices like an odometer. With two positions of two values each,
                // the order is (0,0), (1,0), (0,1), (1,1), and the next carry past the last
                // position throws. A FormatException from parsing is not caught and ends the
                // search at once.
                for (int i = 0; i < ambiguousIndexCount.length; i++) {
                    if (ambiguousIndexCount[i] < ambiguousIndexValues[i].length - 1) {
                        ambiguousIndexCount[i]++;
                        break;
                    } else {
                        ambiguousIndexCount[i] = 0;
                        if (i == ambiguousIndexCount.length - 1) {
                            throw ChecksumException.getChecksumInstance();
                        }
                    }
                }
            }
        }
        throw ChecksumException.getChecksumInstance();
    }

    private static BarcodeValue[][] createBarcodeMatrix(HBDetectionResult detectionResult, HBHintHolder resultHint) {
        // A stored matrix is reused only if it matches this result's column count, row count and
        // error correction level.
        BarcodeValue[][] barcodeMatrix = BarcodeValueMatrixHint.getFromHint(detectionResult, resultHint);
        if (barcodeMatrix == null) {
            
            // Two extra columns hold the indicator values at 0 and columnCount + 1.
            int[] dimensions = new int[]{detectionResult.getBarcodeRowCount(), detectionResult.getBarcodeColumnCount() + 2};
            barcodeMatrix = (BarcodeValue[][]) Array.newInstance(BarcodeValue.class, dimensions);
            
            for (int row = 0; row < barcodeMatrix.length; row++) {
                for (int column = 0; column < barcodeMatrix[row].length; column++) {
                    barcodeMatrix[row][column] = new BarcodeValue();
                }
            }
            
            // The new matrix is stored in the hint before it is filled, so a failed decode leaves
            // it for the next call.
            if (resultHint != null) {
                resultHint.Hint = new BarcodeValueMatrixHint(detectionResult, barcodeMatrix);
            }
        }
        
        int column = 0;
        // Each column's position in getDetectionResultColumns is its matrix column, and a null
        // column still advances the count.
        for (HBDetectionResultColumn resultColumn : detectionResult.getDetectionResultColumns()) {
            if (resultColumn != null) {
                for (Codeword codeword : resultColumn.getCodewords()) {
                    if (codeword != null) {
                        int rowNumber = codeword.getRowNumber();
                        if (rowNumber >= 0) {
                            if (rowNumber < barcodeMatrix.length) {
                                // Make sure we don't include skipped rows in the result
                                barcodeMatrix[rowNumber][column].setValue(codeword.getValue());
                            }
                        }
                    }
                }
            }
            column++;
        }
        return barcodeMatrix;
    }

    private static void adjustCodewordCount(HBDetectionResult detectionResult, BarcodeValue[][] barcodeMatrix) throws NotFoundException {
        // Row 0 of the first data column holds the codeword that counts the data codewords,
        // checked again in verifyCodewordCount.
        BarcodeValue barcodeMatrixCodewordCountValues = barcodeMatrix[0][1];
        int[] barcodeMatrixCodewordCount = barcodeMatrixCodewordCountValues.getValue();
        // 5 columns and 10 rows at error correction level 2 give 50 - 8 = 42.
        int calculatedCodewordCount = detectionResult.getBarcodeColumnCount() * detectionResult.getBarcodeRowCount() - getNumberOfECCodeWords(detectionResult.getBarcodeECLevel());
        if (barcodeMatrixCodewordCount.length == 0) {
            // When nothing was read there, the computed count is used only if it lies between 1
            // and 928.
            if (calculatedCodewordCount < 1 || calculatedCodewordCount > 928) {
                throw NotFoundException.getNotFoundInstance();
            }
            barcodeMatrixCodewordCountValues.setValue(calculatedCodewordCount);
        } else if (barcodeMatrixCodewordCount[0] != calculatedCodewordCount) {
            BarcodeValue barcodeValue = new BarcodeValue();
            barcodeValue.setValue(calculatedCodewordCount);
            barcodeMatrix[0][1] = barcodeValue;
        }
    }

    private static int getNumberOfECCodeWords(int barcodeECLevel) {
        // Equals 2 to the power of level + 1: level 0 gives 2, level 3 gives 16 and level 8 gives
        // 512.
        return 2 << barcodeECLevel;
    }

    private static boolean checkCodewordSkew(int codewordSize, int minCodewordWidth, int maxCodewordWidth) {
        // Allows 2 pixels beyond each bound, so a range of 34 to 36 accepts widths from 32 to 38.
        return minCodewordWidth - 2 <= codewordSize && codewordSize <= maxCodewordWidth + 2;
    }

    private static DecoderResult decodeCodewords(int[] codewords, int ecLevel, int[] erasures) throws FormatException, ChecksumException {
        if (codewords.length == 0) {
            throw FormatException.getFormatInstance();
        }
        // Gives the same count as getNumberOfECCodeWords.
        int numECCodewords = 1 << (ecLevel + 1);
        // Corrects codewords in place, before the length check reads the first codeword.
        int correctedErrorsCount = correctErrors(codewords, erasures, numECCodewords);
        verifyCodewordCount(codewords, numECCodewords);
        // The error correction level is passed to the parser as its decimal string.
        DecoderResult decoderResult = DecodedBitStreamParser.decode(codewords, String.valueOf(ecLevel));
        decoderResult.setErrorsCorrected(correctedErrorsCount);
        decoderResult.setErasures(erasures.length);
        return decoderResult;
    }

    /**
     * Given data and error-correction codewords received, possibly corrupted by errors, attempts to
     * correct the errors in-place.
     *
     * @param codewords data and error correction codewords
     * @param erasures positions of any known erasures
     * @param numECCodewords number of error correction codewords that are available in codewords
     * @return the number of errors that were corrected
     */
    private static int correctErrors(int[] codewords, int[] erasures, int numECCodewords) throws ChecksumException {
        // && binds tighter than ||, so the erasure limit is checked only for a non-null array.
        // With 8 error correction codewords, at most 5 erasures are accepted.
        if (erasures != null && erasures.length > numECCodewords / 2 + MAX_ERRORS || numECCodewords < 0 || numECCodewords > MAX_EC_CODEWORDS) {
            // Too many errors or EC Codewords is corrupted
            throw ChecksumException.getChecksumInstance();
        }
        return m_errorCorrection.decode(codewords, numECCodewords, erasures);
    }

    /**
     * Verify that all is OK with the codeword array.
     */
    private static void verifyCodewordCount(int[] codewords, int numECCodewords) throws FormatException {
        if (codewords.length < 4) {
            // Codeword array size should be at least 4 allowing for
            // Count CW, At least one Data CW, Error Correction CW, Error Correction CW
            throw FormatException.getFormatInstance();
        }
        // The first codeword, the Symbol Length Descriptor, shall always encode the total number of data
        // codewords in the symbol, including the Symbol Length Descriptor itself, data codewords and pad
        // codewords, but excluding the number of error correction codewords.
        int numberOfCodewords = codewords[0];
        // A count larger than the array cannot be satisfied and is rejected.
        if (numberOfCodewords > codewords.length) {
            throw FormatException.getFormatInstance();
        }
        if (numberOfCodewords == 0) {
            // Reset to the length of the array minus the error correction codewords
            if (numECCodewords < codewords.length) {
                // A count of 0 is replaced by the array length minus the error correction
                // codewords, so 50 codewords with 8 for error correction give 42.
                codewords[0] = codewords.length - numECCodewords;
            } else {
                throw FormatException.getFormatInstance();
            }
        }
    }

    /**
     * Mutable state for one decode call: corner points, width estimates, the working box, the
     * indicator columns and the detection result. decode writes it between phases, and the
     * executor tasks read it and write their own fields during a phase.
     */
    private static class DecodeContext {
        
        HBPoint InnerBottomLeft;
        HBPoint InnerBottomRight;
        HBPoint InnerTopLeft;
        HBPoint InnerTopRight;
        HBPoint OuterBottomLeft;
        HBPoint OuterBottomRight;
        HBPoint OuterTopLeft;
        HBPoint OuterTopRight;
        HBBoundingBox BoundingBox;
        int TopLeftCodewordWidth;
        int TopRightCodewordWidth;
        int BottomLeftCodewordWidth;
        int BottomRightCodewordWidth;
        int MinCodewordWidth;
        int MaxCodewordWidth;
        int MaxBarcodeColumn;

        HBDetectionResultRowIndicatorColumn LeftRowIndicatorColumn;
        HBDetectionResultRowIndicatorColumn RightRowIndicatorColumn;
        HBDetectionResult DetectionResult;
    }
    
    /**
     * Remembers the last detectCodeword inputs and result for one image row, including a null
     * result, so a later pass can skip an identical read.
     */
    private static class PassDetectParameter {
        boolean IsValid;
        int StartColumn;
        int EndColumn;
        boolean LeftToRight;
        int MinCodewordWidth;
        int MaxCodewordWidth;
        Codeword DetectedCodeword;
        
        void set(int startColumn, int endColumn, boolean leftToRight, int minCodewordWidth, int maxCodewordWidth, Codeword detectedCodeword) {
            IsValid = true;
            StartColumn = startColumn;
            EndColumn = endColumn;
            LeftToRight = leftToRight;
            MinCodewordWidth = minCodewordWidth;
            MaxCodewordWidth = maxCodewordWidth;
            DetectedCodeword = detectedCodeword;
        }
        
        boolean isIdentical(int startColumn, int endColumn, boolean leftToRight, int minCodewordWidth, int maxCodewordWidth) {
            // IsValid is false until set is first called, so a fresh entry never matches.
            return IsValid && StartColumn == startColumn && EndColumn == endColumn && MinCodewordWidth == minCodewordWidth && MaxCodewordWidth == maxCodewordWidth && LeftToRight == leftToRight;
        }
    }
    
    /**
     * Holds a value matrix together with the column count, row count and error correction level it
     * was built for, so a later call for the same symbol size can keep filling it.
     */
    private static class BarcodeValueMatrixHint {
        private BarcodeValue[][] m_barcodeMatrix;
        private int m_columnCount;
        private int m_rowCount;
        private int m_ecLevel;
        
        /**
         * When detectionResult is null, the fields keep their defaults and the matrix stays null.
         */
        BarcodeValueMatrixHint(HBDetectionResult detectionResult, BarcodeValue[][] barcodeMatrix) {
            if (detectionResult != null) {
                m_columnCount = detectionResult.getBarcodeColumnCount();
                m_rowCount = detectionResult.getBarcodeRowCount();
                m_ecLevel = detectionResult.getBarcodeECLevel();
                m_barcodeMatrix = barcodeMatrix;
            }
        }
        
        /**
         * Returns null unless the holder's hint is of this type and all three sizes match; in that
         * case createBarcodeMatrix builds a new matrix.
         */
        static BarcodeValue[][] getFromHint(HBDetectionResult detectionResult, HBHintHolder resultHint) {
            if (detectionResult != null && resultHint != null) {
                if (resultHint.Hint instanceof BarcodeValueMatrixHint) {
                    BarcodeValueMatrixHint match = (BarcodeValueMatrixHint)resultHint.Hint;
                    if (match.m_columnCount == detectionResult.getBarcodeColumnCount()
                    && match.m_rowCount == detectionResult.getBarcodeRowCount()
                    && match.m_ecLevel == detectionResult.getBarcodeECLevel()) {
                        return match.m_barcodeMatrix;
                    }
                }
            }
            return null;
        }
    }
}
