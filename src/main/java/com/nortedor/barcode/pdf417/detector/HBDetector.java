/*
 * Finds the corner points of a barcode in a binarised bitmap by locating its start and stop guard
 * patterns row by row. detect calls findVertices, which fills four per-row lists of matched pixel
 * ranges through FindPatternsTask, either split across the executor's core threads or run inline
 * when no executor is given. findRowsWithPattern then chains those ranges into vertical groups via
 * findBestMatchingGroup and keeps the tallest group. findVertices picks the forward or mirrored
 * start/stop pair with the greater combined height. The eight resulting points hold the guards'
 * outer ends in slots 0 to 3 and their inner ends in slots 4 to 7. With tryHarder, mirrored
 * patterns are also searched, groups are extended row by row, and adjustOuterBoundaries moves
 * outer corners along the barcode edges; a pixel counts as black when bit 0 of its byte is set.
 */
package com.nortedor.barcode.pdf417.detector;

import com.nortedor.barcode.common.HBPoint;
import com.nortedor.barcode.common.HybridBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Every member is static and each detect call allocates its own pattern lists, so calls share only
 * the constant tables below.
 */
public class HBDetector {
    /**
     * patternMatchVariance returns the summed deviation divided by the total pixel width, and a
     * window is accepted only when that value is below this bound.
     */
    private static final float MAX_AVG_VARIANCE = 0.42f;
    /**
     * Any single run may deviate from its expected width by at most this fraction of one unit
     * width (0.8 × unit), or the whole window is rejected.
     */
    private static final float MAX_INDIVIDUAL_VARIANCE = 0.8f;
    private static final int MAX_PIXEL_DRIFT = 2;
    /**
     * Largest number of skipped rows between a group's bottom and a new match that
     * findBestMatchingGroup will still accept.
     */
    private static final int SKIPPED_ROW_COUNT_MAX = 50;
    /**
     * The tallest group must span at least this many rows, counted inclusively, or
     * findRowsWithPattern returns four nulls.
     */
    private static final int BARCODE_MIN_HEIGHT = 10;
    /**
     * findRowsWithPattern returns points in the order top-left, top-right, bottom-left,
     * bottom-right. These tables send each point to a result slot: 0/1 hold the start guard's
     * outer top/bottom, 2/3 the stop guard's outer top/bottom, 4/5 the start guard's inner
     * top/bottom, and 6/7 the stop guard's inner top/bottom.
     */
    private static final int[] INDEXES_START_PATTERN = new int[]{0, 4, 1, 5};
    private static final int[] INDEXES_STOP_PATTERN = new int[]{6, 2, 7, 3};
    /**
     * The mirrored tables swap left and right, because the outer end of a mirrored guard lies on
     * the opposite side.
     */
    private static final int[] INDEXES_REV_START_PATTERN = new int[]{4, 0, 5, 1};
    private static final int[] INDEXES_REV_STOP_PATTERN = new int[]{2, 6, 3, 7};
    /**
     * Run widths in modules, alternating black and white and starting with black, 17 modules in
     * total; the reversed form therefore starts with a white run.
     */
    private static final int[] START_PATTERN = new int[]{8, 1, 1, 1, 1, 1, 1, 3};
    private static final int[] REV_START_PATTERN = new int[]{3, 1, 1, 1, 1, 1, 1, 8};
    /**
     * 18 modules, starting and ending with black; its reverse also starts with black, so one set
     * of stop counters serves both directions.
     */
    private static final int[] STOP_PATTERN = new int[]{7, 1, 1, 3, 1, 1, 1, 2, 1};
    private static final int[] REV_STOP_PATTERN = new int[]{1, 2, 1, 1, 1, 3, 1, 1, 7};

    /**
     * Returns null when neither slot 0 (start guard) nor slot 3 (stop guard) was found, or when
     * anything throws. This includes the IllegalStateException raised when the pattern scan is
     * interrupted.
     */
    public static HBDetectorResult detect(HybridBitmap hBitmap, boolean tryHarder, ThreadPoolExecutor executor) {
        HBDetectorResult result = null;

        try {
            HBPoint[] vertices = findVertices(hBitmap, tryHarder, executor);

            // Runs before the null test because adjustOuterBoundaries leaves the array unchanged
            // when slot 0 or slot 3 is missing.
            if (tryHarder) {
                adjustOuterBoundaries(vertices);
            }

            // findVertices returns an eight-slot array; one guard alone (slot 0 or slot 3) is
            // enough to build a result.
            if (vertices != null && (vertices[0] != null || vertices[3] != null)){
                result = new HBDetectorResult(hBitmap, vertices);
            }
        } catch (Exception ex){
        }

        return result;
    }

    /**
     * Each of the four arrays is indexed by row and needs at least height entries; a row stays
     * null when no match was found on it. Each task writes only the entries of its own rows, so no
     * two tasks write the same array element.
     */
    private static void findPatterns(HybridBitmap hBitmap, List[] startPatterns, List[] revStartPatterns,
                                     List[] stopPatterns, List[] revStopPatterns, boolean firstPass,
                                     ThreadPoolExecutor executor){
        int height =hBitmap.getHeight();

        if (executor != null) {
            // A core pool size of zero makes the division below throw ArithmeticException, which
            // detect turns into a null result.
            int numThreads = executor.getCorePoolSize();
            // Example: height 1003 with 4 threads gives bands 0–250, 250–500 and 500–750; the last
            // band runs 750–1003 and absorbs the remainder.
            int numRowsPerThread = height / numThreads;
            // Each task counts down once at the end of run, so await returns only after every band
            // has written its matches. findVertices reads the lists right after this call.
            CountDownLatch doneSignal = new CountDownLatch(numThreads);

            int startRow = 0;
            for (int i = 0; i < numThreads; ++i) {
                int endRow;
                if (i == numThreads - 1){
                    endRow = height;
                }
                else{
                    endRow = startRow + numRowsPerThread;
                }
                executor.execute(new FindPatternsTask(hBitmap, startPatterns, revStartPatterns, stopPatterns, revStopPatterns, firstPass, startRow, endRow, doneSignal));
                startRow += numRowsPerThread;
            }

            try {
                doneSignal.await();
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag before converting the interruption; detect catches
                // the exception and returns null.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        else {
            // Inline path: one task covers all rows and has no latch to signal.
            FindPatternsTask findPatternsTask = new FindPatternsTask(hBitmap, startPatterns, revStartPatterns, stopPatterns, revStopPatterns, firstPass, 0, height, null);
            findPatternsTask.run();
        }
    }

    /**
     * Scans rows m_startRow up to, but not including, m_endRow and appends matched ranges to the
     * shared per-row arrays. All fields are set once by the constructor.
     */
    private static class FindPatternsTask implements Runnable{
        private HybridBitmap m_hBitmap;
        private List[] m_startPatterns;
        private List[] m_revStartPatterns;
        private List[] m_stopPatterns;
        private List[] m_revStopPatterns;
        private boolean m_firstPass;
        private int m_startRow;
        private int m_endRow;
        private CountDownLatch m_doneSignal;

        FindPatternsTask(HybridBitmap hBitmap, List[] startPatterns, List[] revStartPatterns,
                                List[] stopPatterns, List[] revStopPatterns, boolean firstPass,
                                int startRow, int endRow, CountDownLatch doneSignal){
                m_hBitmap = hBitmap;
                m_startPatterns = startPatterns;
                m_revStartPatterns = revStartPatterns;
                m_stopPatterns = stopPatterns;
                m_revStopPatterns = revStopPatterns;
                m_firstPass = firstPass;
                m_startRow = startRow;
                m_endRow = endRow;
                m_doneSignal = doneSignal;
        }

        @Override
        public void run(){
            // Row-major bytes, width per row; bit 0 set means black.
            byte[] pixels = m_hBitmap.getData();
            int width = m_hBitmap.getWidth();

            // The last index of each window is where a full candidate is tested; the
            // second-to-last index is where counting resumes after the window slides by one
            // black/white pair.
            int startPatternLength = START_PATTERN.length;
            int startLastPatternIndex = startPatternLength - 1;
            int startLastWhiteIndex = startPatternLength - 2;
            int stopPatternLength = STOP_PATTERN.length;
            int stopLastPatternIndex =  stopPatternLength - 1;
            int stopLastWhiteIndex = stopPatternLength - 2;

            int[] startCounters = new int[startPatternLength];
            // The mirrored start window runs in the opposite phase (it begins on a white run), so
            // it cannot share counters with the forward start window. The stop window serves both
            // stop directions.
            int[] revStartCounters = new int[startPatternLength];
            int[] stopCounters = new int[stopPatternLength];

            // Only every second row is scanned
            for (int startRowIndex = m_startRow, startCurrentPixelIndex = m_startRow * width;
                 startRowIndex < m_endRow; startRowIndex+=2, startCurrentPixelIndex+=width*2){
                // Window state is reset per row, so no run is carried from one row into the next.
                Arrays.fill(startCounters,0);
                Arrays.fill(revStartCounters,0);
                Arrays.fill(stopCounters,0);

                int startCounterIndex = 0;
                // Invariant: startCountersSum holds the total of the counters before
                // startCounterIndex. The current run is added only when it ends, and the same
                // holds for the stop and mirrored sums.
                int startCountersSum = 0;
                int isBlack = 1;
                int startStartX = 0;
                int patternStartX = startStartX;
                // initialIsBlack is the colour that the current counter measures. A row that
                // begins with white leaves counter 0 at zero, which fails the wide-bar test and is
                // later slid out.
                int initialIsBlack = isBlack;
                int stopCounterIndex = 0;
                int stopCountersSum = 0;
                int stopStartX = 0;
                int revStartCounterIndex = 0;
                int revStartCountersSum = 0;
                int revStartStartX = 0;
                // Starting at 0 makes the mirrored start window's first counter measure a white
                // run, matching REV_START_PATTERN.
                int revInitialIsBlack = 0;
                // Runs are closed only when the colour changes, so a run still open at the right
                // edge of the row is never tested.
                for (int xIndex = 0, currentPixelIndex = startCurrentPixelIndex; xIndex < width; xIndex++, currentPixelIndex++){
                    isBlack = 1;
                    if ((pixels[currentPixelIndex] &0x01) == 0)
                        isBlack = 0;

                    // The start and stop windows always change colour on the same pixel, which is
                    // why they share initialIsBlack.
                    if (isBlack == initialIsBlack){
                        startCounters[startCounterIndex]++;
                        stopCounters[stopCounterIndex]++;
                    }
                    else {
                        // When the current counter is the last one, the window is full. A sum of
                        // at least 17 ensures a unit width of at least one pixel, and counters[0]
                        // > 6 requires a wide leading bar. A match records [patternStartX,
                        // xIndex), where xIndex is the first pixel of the following run.
                        if (startCounterIndex == startLastPatternIndex){
                            startCountersSum += startCounters[startCounterIndex];
                            if (startCountersSum >= 17){
                                if (startCounters[0] > 6){
                                    if (startPatternMatch(startCounters, startCountersSum)){
                                        addPattern(m_startPatterns, startRowIndex, new int[]{patternStartX, xIndex});
                                    }
                                }
                            }
                            // Slides the window by one black/white pair so it still begins on
                            // black. Example: [8,1,1,1,1,1,1,3] starting at x=100 becomes
                            // [1,1,1,1,1,3,0,0] starting at x=109. The sum drops from 17 to 8, and
                            // the index moves back to 6.
                            int startSkipped = startCounters[0] + startCounters[1];
                            patternStartX += startSkipped;
                            System.arraycopy(startCounters, 2, startCounters, 0, startLastWhiteIndex);
                            startCounters[startLastWhiteIndex] = 0;
                            startCounters[startLastPatternIndex] = 0;
                            startCountersSum -= startSkipped;
                            startCounterIndex--;
                        }
                        else{
                            // The run that just ended is now complete, so it joins the sum before
                            // the index moves on.
                            startCounterIndex++;
                            startCountersSum += startCounters[startCounterIndex-1];
                        }

                        if (stopCounterIndex == stopLastPatternIndex){
                            stopCountersSum += stopCounters[stopCounterIndex];
                            if (stopCountersSum >= 18){
                                if (stopCounters[0] > 5){
                                    if (stopPatternMatch(stopCounters, stopCountersSum)){
                                        addPattern(m_stopPatterns, startRowIndex, new int[]{stopStartX, xIndex});
                                    }
                                }
                                // On the first pass, the same full stop window is also tested as a
                                // mirrored stop, whose wide bar is the last counter. It is
                                // recorded with the same pixel range.
                                if (m_firstPass){
                                    if (stopCountersSum >= 18){
                                        if (stopCounters[stopLastPatternIndex] > 5){
                                            if (revStopPatternMatch(stopCounters, stopCountersSum)){
                                                addPattern(m_revStopPatterns, startRowIndex, new int[]{stopStartX, xIndex});
                                            }
                                        }
                                    }
                                }
                            }
                            int stopSkipped = stopCounters[0] + stopCounters[1];
                            stopStartX += stopSkipped;
                            System.arraycopy(stopCounters, 2, stopCounters, 0, stopLastWhiteIndex);
                            stopCounters[stopLastWhiteIndex] = 0;
                            stopCounters[stopLastPatternIndex] = 0;
                            stopCountersSum -= stopSkipped;
                            stopCounterIndex--;
                        }
                        else{
                            stopCounterIndex++;
                            stopCountersSum += stopCounters[stopCounterIndex - 1];
                        }

                        // The pixel that changed colour is the first pixel of the new run, so the
                        // new counter starts at 1.
                        startCounters[startCounterIndex] = 1;
                        stopCounters[stopCounterIndex] = 1;

                        initialIsBlack ^= 1;
                    }

                    // The mirrored start window is kept only on the first pass, which findVertices
                    // ties to tryHarder. Its wide bar is the last counter, hence the counters[7] >
                    // 6 test.
                    if (m_firstPass){
                        if (isBlack == revInitialIsBlack){
                            revStartCounters[revStartCounterIndex]++;
                        }
                        else{
                            if (revStartCounterIndex == startLastPatternIndex){
                                revStartCountersSum += revStartCounters[revStartCounterIndex];
                                if (revStartCountersSum >= 17){
                                    if (revStartCounters[startLastPatternIndex] > 6){
                                        if (revStartPatternMatch(revStartCounters, revStartCountersSum)){
                                            addPattern(m_revStartPatterns, startRowIndex, new int[]{revStartStartX, xIndex});
                                        }
                                    }
                                }
                                int revStartSkipped = revStartCounters[0] + revStartCounters[1];
                                revStartStartX += revStartSkipped;
                                System.arraycopy(revStartCounters, 2, revStartCounters, 0, startLastWhiteIndex);
                                revStartCounters[startLastWhiteIndex] = 0;
                                revStartCounters[startLastPatternIndex] = 0;
                                revStartCountersSum -= revStartSkipped;
                                revStartCounterIndex--;
                            }
                            else{
                                revStartCounterIndex++;
                                revStartCountersSum += revStartCounters[revStartCounterIndex-1];
                            }

                            revStartCounters[revStartCounterIndex] = 1;
                            revInitialIsBlack ^= 1;
                        }
                    }
                }
            }

            // Signals findPatterns that this band is finished; the inline path has no latch.
            if (m_doneSignal != null){
                m_doneSignal.countDown();
            }
        }
    }

    /**
     * Expects a full 8-run window whose sum is at least 17. Two cheap ratio tests run before
     * patternMatchVariance. Example with unit 2: [16,2,2,2,2,2,2,6] sums to 34. 16+2=18 is more
     * than 17, and |16−2×(2+6)|=0 is within 34/17=2, so the window matches with variance 0.
     */
    private static boolean startPatternMatch(int[] counters, int countersSum){
        float patternVariance;

        int firstWhiteCounter = counters[0];
        int firstBlackCounter = firstWhiteCounter + counters[1];
        // The first two runs must cover more than half of the window (the shift halves the sum,
        // rounding down).
        if (firstBlackCounter <= countersSum >> 1){
            return false;
        }

        int lastWhiteCounter = counters[6] + counters[7];
        // countersSum/17 is one unit width after integer division, used as the tolerance.
        if (Math.abs(firstWhiteCounter - (lastWhiteCounter << 1)) > countersSum/17){
            return false;
        }

        patternVariance = patternMatchVariance(counters, countersSum, START_PATTERN, 17, MAX_INDIVIDUAL_VARIANCE);

        return (patternVariance < MAX_AVG_VARIANCE);
    }

    /**
     * Applies the same two tests from the other end: counters[7]+counters[6] must exceed half the
     * sum, and counters[7] must be close to twice counters[0]+counters[1].
     */
    private static boolean revStartPatternMatch(int[] counters, int countersSum){
        float patternVariance;

        int lastWhiteCounter = counters[7];
        int lastBlackCounter = lastWhiteCounter + counters[6];
        if (lastBlackCounter <= countersSum >> 1){
            return false;
        }

        int firstWhiteCounter = counters[0] + counters[1];
        if (Math.abs(lastWhiteCounter - (firstWhiteCounter << 1)) > countersSum/17){
            return false;
        }

        patternVariance = patternMatchVariance(counters, countersSum, REV_START_PATTERN, 17, MAX_INDIVIDUAL_VARIANCE);

        return (patternVariance < MAX_AVG_VARIANCE);
    }

    /**
     * Requires counters[0] to be larger than counters 1–4 combined, and that total to be larger
     * than counters 5–8 combined. The ideal widths give 7 > 6 > 5.
     */
    private static boolean stopPatternMatch(int[] counters, int countersSum){
        float patternVariance;

        int firstWhiteCounter = counters[0];
        int firstBlackCounter = counters[1] + counters[2] +
                counters[3] + counters[4];
        if (firstWhiteCounter <= firstBlackCounter){
            return false;
        }

        int lastWhiteCounter = counters[5] + counters[6] + counters[7] + counters[8];
        if (firstBlackCounter <= lastWhiteCounter){
            return false;
        }

        patternVariance = patternMatchVariance(counters, countersSum, STOP_PATTERN, 18, MAX_INDIVIDUAL_VARIANCE);

        return (patternVariance < MAX_AVG_VARIANCE);
    }

    /**
     * Applies the same ordering in reverse: counters[8] must exceed counters 4–7 combined, which
     * must exceed counters 0–3 combined. The ideal widths again give 7 > 6 > 5.
     */
    private static boolean revStopPatternMatch(int[] counters, int countersSum){
        float patternVariance;

        int lastWhiteCounter = counters[8];
        int lastBlackCounter = counters[7] + counters[6] +
                counters[5] + counters[4];
        if (lastWhiteCounter <= lastBlackCounter){
            return false;
        }

        int firstWhiteCounter = counters[3] + counters[2] + counters[1] + counters[0];
        if (lastBlackCounter <= firstWhiteCounter){
            return false;
        }

        patternVariance = patternMatchVariance(counters, countersSum, REV_STOP_PATTERN, 18, MAX_INDIVIDUAL_VARIANCE);

        return (patternVariance < MAX_AVG_VARIANCE);
    }

    /**
     * Creates a row's list on its first match; ranges within a row are appended left to right, in
     * scan order.
     */
    private static void addPattern(List[] patterns, int rowIndex, int[] pattern){
        List patternAtIndex = patterns[rowIndex];
        if (patternAtIndex == null){
            patternAtIndex = new ArrayList();
            patterns[rowIndex] = patternAtIndex;
        }
        patternAtIndex.add(pattern);
    }

    /**
     * Allocates four row-indexed arrays of length height. tryHarder is passed as the first-pass
     * flag, so the mirrored lists stay empty without it, and the mirrored heights come out as 0.
     */
    private static HBPoint[] findVertices(HybridBitmap hBitmap, boolean tryHarder, ThreadPoolExecutor executor){
        HBPoint[] startPoints;
        HBPoint[] stopPoints;
        HBPoint[] revStartPoints;
        HBPoint[] revStopPoints;
        int startHeight;
        int stopHeight;
        int revStartHeight;
        int revStopHeight;
        HBPoint[] result;

        result = new HBPoint[8];

        int height = hBitmap.getHeight();

        List foundPatterns[] = new List[height];
        List revFoundPatterns[] = new List[height];
        List foundPaternStop[] = new List[height];
        List revFoundPaternStop[] = new List[height];

        findPatterns(hBitmap, foundPatterns, revFoundPatterns, foundPaternStop, revFoundPaternStop, tryHarder, executor);

        startPoints =  findRowsWithPattern(hBitmap, foundPatterns, tryHarder, true);
        revStartPoints =  findRowsWithPattern(hBitmap, revFoundPatterns, tryHarder, true);
        stopPoints =  findRowsWithPattern(hBitmap, foundPaternStop, tryHarder, false);
        revStopPoints =  findRowsWithPattern(hBitmap, revFoundPaternStop, tryHarder, false);

        // Height is measured inclusively from slot 0 (top-left) to slot 3 (bottom-right) of each
        // four-point array. It is 0 when no group reached BARCODE_MIN_HEIGHT.
        startHeight = (startPoints[0] != null) ? startPoints[3].getY() - startPoints[0].getY() + 1 : 0;
        stopHeight = (stopPoints[0] != null) ? stopPoints[3].getY() - stopPoints[0].getY() + 1 : 0;
        revStartHeight = (revStartPoints[0] != null) ? revStartPoints[3].getY() - revStartPoints[0].getY() + 1 : 0;
        revStopHeight = (revStopPoints[0] != null) ? revStopPoints[3].getY() - revStopPoints[0].getY() + 1 : 0;
        // Strictly greater picks the forward pair, so a tie goes to the mirrored pair. When
        // nothing was found in either direction, all eight slots stay null and detect returns
        // null.
        if (startHeight + stopHeight > revStartHeight + revStopHeight) {
            copyToResult(result, startPoints, INDEXES_START_PATTERN);
            copyToResult(result, stopPoints, INDEXES_STOP_PATTERN);
        }
        else{
            copyToResult(result, revStartPoints, INDEXES_REV_START_PATTERN);
            copyToResult(result, revStopPoints, INDEXES_REV_STOP_PATTERN);
        }

        return result;
    }

    /**
     * Rows are visited top to bottom, so each group's Top is its first match and its Bottom is the
     * latest one. The method returns top-left, top-right, bottom-left and bottom-right, or four
     * nulls when no group is tall enough.
     */
    private static HBPoint[] findRowsWithPattern(HybridBitmap hBitmap, List[] patterns, boolean tryHarder, boolean blacksFirst) {

        List<HBMatchingPatternGroup> matchingLocations = new ArrayList<>();

        int barcodeWidth = hBitmap.getWidth();
        int barcodeHeight = hBitmap.getHeight();

        for(int rowIndex = 0; rowIndex<barcodeHeight; rowIndex++){
            List patternAtIndex = patterns[rowIndex];
            if (patternAtIndex != null){
                for (Object pattern : patternAtIndex){
                    int[] pixelRange = (int[])pattern;
                    HBMatchingPatternLocation patternLocation = new HBMatchingPatternLocation(pixelRange[0],
                            pixelRange[1], rowIndex);

                    // A range that fits no existing group starts a new one; otherwise it becomes
                    // the bottom of the nearest group.
                    HBMatchingPatternGroup bestMatchingPattern = findBestMatchingGroup(matchingLocations, patternLocation);

                    if (bestMatchingPattern == null){
                        matchingLocations.add(new HBMatchingPatternGroup(patternLocation));
                    }
                    else{
                        // Only Bottom moves, so the group's height grows while its Top stays
                        // fixed.
                        bestMatchingPattern.Bottom = patternLocation;
                    }
                }
            }
        }
        HBMatchingPatternGroup longestPattern = null;
        for (HBMatchingPatternGroup locationGroup : matchingLocations){
            // The strict comparison keeps the earliest group when heights tie.
            if (longestPattern == null || locationGroup.getHeight() > longestPattern.getHeight()){
                longestPattern = locationGroup;
            }
        }
        HBPoint[] locations = new HBPoint[4];

        if (longestPattern != null && longestPattern.getHeight() >= BARCODE_MIN_HEIGHT){
            HBPoint topLeft = new HBPoint(longestPattern.Top.LeftX, longestPattern.Top.Y);
            HBPoint topRight = new HBPoint(longestPattern.Top.RightX, longestPattern.Top.Y);
            HBPoint bottomLeft = new HBPoint(longestPattern.Bottom.LeftX, longestPattern.Bottom.Y);
            HBPoint bottomRight = new HBPoint(longestPattern.Bottom.RightX, longestPattern.Bottom.Y);
            locations[0] = topLeft;
            locations[1] = topRight;
            locations[2] = bottomLeft;
            locations[3] = bottomRight;

            if (tryHarder){
                // leftRowCount and rightRowCount are x differences between top and bottom. Divided
                // by the row count, they give a per-row slope. Example: left x 100 at y=10 and 110
                // at y=59 gives 10/50 = 0.2 pixels per row, so row 60 predicts 110.2, which is
                // truncated to 110.
                int leftRowCount = bottomLeft.getX() - topLeft.getX();
                int rightRowCount = bottomRight.getX() - topRight.getX();
                int rowCount = bottomRight.getY() - topLeft.getY() + 1;

                int[] patternRange;
                int[] lastPatternRange = null;

                float leftSingleRowcount = leftRowCount/(float)rowCount;
                float rightSingleRowcount = rightRowCount/(float)rowCount;

                float bottomLeftX = bottomLeft.getX();
                float bottomRightX = bottomRight.getX();

                // Follow the pattern's slope below the group as long as the rows still match
                int lastKnownBottom = bottomRight.getY();
                for (int rowIndex = lastKnownBottom+1; rowIndex<barcodeHeight; rowIndex++){
                    bottomLeftX+=leftSingleRowcount;
                    bottomRightX+=rightSingleRowcount;

                    // matchPattern checks only the share of set pixels in the predicted range and
                    // returns that same range. The extended corners are therefore extrapolated
                    // positions on the last row that passed.
                    patternRange = matchPattern(hBitmap, rowIndex, (int) bottomLeftX, (int) bottomRightX,
                            barcodeWidth, blacksFirst);
                    // Extension stops at the first failing row; unlike grouping, no gaps are
                    // tolerated here.
                    if (patternRange == null){
                        break;
                    }
                    else {
                        lastPatternRange = patternRange;
                        lastKnownBottom = rowIndex;
                    }
                }

                // Corners move only if at least one row beyond the group passed.
                if (lastPatternRange != null){
                    locations[2] = new HBPoint(lastPatternRange[0], lastKnownBottom);
                    locations[3] = new HBPoint(lastPatternRange[1], lastKnownBottom);
                }

                float topLeftX = topLeft.getX();
                float topRightX = topRight.getX();

                // topRight and topLeft come from the same group Top, so they share one y.
                int lastKnownTop = topRight.getY();
                lastPatternRange = null;

                // Same upwards from the top of the group
                for (int rowIndex = lastKnownTop-1; rowIndex>=0; rowIndex--){
                    // Moving upwards reverses the slope.
                    topLeftX -= leftSingleRowcount;
                    topRightX -= rightSingleRowcount;

                    patternRange = matchPattern(hBitmap, rowIndex, (int) topLeftX, (int) topRightX, barcodeWidth, blacksFirst);
                    if (patternRange == null){
                        break;
                    }
                    else {
                        lastPatternRange = patternRange;
                        lastKnownTop = rowIndex;
                    }
                }

                // Replaces the top corners only when at least one row above the group passed.
                if (lastPatternRange != null){
                    locations[0] = new HBPoint(lastPatternRange[0], lastKnownTop);
                    locations[1] = new HBPoint(lastPatternRange[1], lastKnownTop);
                }
            }
        }

        return locations;
    }

    // Extends the outer corners along the barcode edges using 16.16 fixed-point stepping
    private static void adjustOuterBoundaries(HBPoint[] locations){
        // A non-null slot 0 means a start group was found, which filled slots 0, 1, 4 and 5. A
        // non-null slot 3 means a stop group, which filled slots 2, 3, 6 and 7. Past this check
        // all eight points exist, and the array is updated in place.
        if (locations == null || locations[0] == null || locations[3] == null)
            return;

        // Local names map to slots as follows: topLeft=0 and topRight=1 are the start guard's
        // outer top and bottom; bottomLeft=2 and bottomRight=3 are the stop guard's outer top and
        // bottom; preSide 4/5 are the start's inner top/bottom; postSide 6/7 are the stop's inner
        // top/bottom. Coordinates must stay below 32768, or the shifts by 16 overflow int.
        HBPoint topLeft = locations[0];
        HBPoint topRight = locations[1];
        HBPoint bottomLeft = locations[2];
        HBPoint bottomRight = locations[3];
        HBPoint preSideLeft = locations[4];
        HBPoint preSideRight = locations[5];
        HBPoint postSideLeft = locations[6];
        HBPoint postSideRight = locations[7];

        // Top edge case: slot 2 lies lower than slot 4. The line through slots 4 and 2 is then
        // followed leftwards from slot 4 until it meets the edge from slot 0 to slot 1, which
        // replaces slot 0.
        if (bottomLeft.getY() > preSideLeft.getY()){
            int leftRowCount = topRight.getY() - topLeft.getY();
            int rightRowCount = bottomLeft.getX() - preSideLeft.getX();
            if (leftRowCount > 0 && rightRowCount > 0) {
                // leftStepX is the x change per row along the slot 0→1 edge. rightStepY is the y
                // change per pixel along the slot 4→2 line.
                int leftStepX = (((topRight.getX() - topLeft.getX()) << 16)/leftRowCount);
                int rightStepY = (((bottomLeft.getY() - preSideLeft.getY()) << 16)/rightRowCount);

                int rightTmpX = preSideLeft.getX() << 16;
                int rightTmpY = preSideLeft.getY() << 16;
                int leftX = topLeft.getX() << 16;

                int leftY = topLeft.getY();

                // Each step moves one pixel left. When the line's row changes, the edge x shifts
                // by the rows crossed × leftStepX. Example: slot 4 at (40,20), slot 2 at (140,30),
                // and slots 0 and 1 at x=20 give rightStepY=6553. After 20 steps y is
                // 1179660/65536 = 18, so slot 0 becomes (20,18).
                while (rightTmpX > leftX){
                    rightTmpX -= 1 << 16;
                    rightTmpY -= rightStepY;
                    // Division truncates toward zero, so a partly crossed row does not count yet.
                    int rightY = rightTmpY / (1 << 16);
                    if (rightY != leftY){
                        leftX -= (leftY - rightY) * leftStepX;
                        leftY = rightY;
                    }
                }

                // rightTmpX starts from x<<16 and moves in whole pixels, so shifting back gives
                // the exact pixel.
                locations[0] = new HBPoint(rightTmpX >> 16, leftY);
            }
        }else if (postSideLeft.getY() < topLeft.getY()){
            int leftRowCount = bottomRight.getY() - bottomLeft.getY();
            int rightRowCount = postSideLeft.getX() - topLeft.getX();
            if (leftRowCount > 0 && rightRowCount > 0) {
                int leftStepX = (((bottomRight.getX() - bottomLeft.getX()) << 16)/leftRowCount);
                int rightStepY = (((postSideLeft.getY() - topLeft.getY()) << 16)/rightRowCount);

                int rightTmpX = postSideLeft.getX() << 16;
                int rightTmpY = postSideLeft.getY() << 16;
                int leftX = bottomLeft.getX() << 16;

                int leftY = bottomLeft.getY();

                while (rightTmpX < leftX){
                    rightTmpX += 1 << 16;
                    rightTmpY += rightStepY;
                    int rightY = rightTmpY / (1 << 16);
                    if (rightY != leftY){
                        leftX -= (leftY - rightY) * leftStepX;
                        leftY = rightY;
                    }
                }

                locations[2] = new HBPoint(rightTmpX >> 16, leftY);
            }
        }

        // Bottom edge case: slot 7 lies lower than slot 1. The line through slots 1 and 7 is
        // followed rightwards from slot 7 to the edge from slot 2 to slot 3, which replaces slot
        // 3.
        if (postSideRight.getY() > topRight.getY()){
            int leftRowCount = bottomRight.getY() - bottomLeft.getY();
            int rightRowCount = postSideRight.getX() - topRight.getX();
            // Returning here only skips this replacement, since no later step remains.
            if (leftRowCount <= 0 || rightRowCount <= 0)
                return;
            int leftStepX = (((bottomRight.getX() - bottomLeft.getX()) << 16)/leftRowCount);
            int rightStepY = (((postSideRight.getY() - topRight.getY()) << 16)/rightRowCount);

            int rightTmpX = postSideRight.getX() << 16;
            int rightTmpY = postSideRight.getY() << 16;
            int leftX = bottomRight.getX() << 16;

            int leftY = bottomRight.getY();

            while (rightTmpX < leftX){
                rightTmpX += 1 << 16;
                rightTmpY += rightStepY;
                int rightY = rightTmpY / (1 << 16);
                if (rightY != leftY){
                    leftX += (rightY - leftY) * leftStepX;
                    leftY = rightY;
                }
            }

            locations[3] = new HBPoint(rightTmpX >> 16, leftY);
        }else if (bottomRight.getY() < preSideRight.getY()){
            int leftRowCount = topRight.getY() - topLeft.getY();
            int rightRowCount = bottomRight.getX() - preSideRight.getX();
            if (leftRowCount <= 0 || rightRowCount <= 0)
                return;
            int leftStepX = (((topRight.getX() - topLeft.getX()) << 16)/leftRowCount);
            int rightStepY = (((bottomRight.getY() - preSideRight.getY()) << 16)/rightRowCount);

            int rightTmpX = preSideRight.getX() << 16;
            int rightTmpY = preSideRight.getY() << 16;
            int leftX = topRight.getX() << 16;

            int leftY = topRight.getY();

            while (rightTmpX > leftX){
                rightTmpX -= 1 << 16;
                rightTmpY -= rightStepY;
                int rightY = rightTmpY / (1 << 16);
                if (rightY != leftY){
                    leftX += (rightY - leftY) * leftStepX;
                    leftY = rightY;
                }
            }

            locations[1] = new HBPoint(rightTmpX >> 16, leftY);
        }
    }

    /**
     * Copies one point per destination index, so tmpResult needs at least as many entries as
     * destinationIndices (four here).
     */
    private static void copyToResult(HBPoint[] result, HBPoint[] tmpResult, int[] destinationIndices) {
        for (int i = 0; i < destinationIndices.length; i++) {
            result[destinationIndices[i]] = tmpResult[i];
        }
    }

    /**
     * A vertical chain of matched ranges. Top is fixed at creation and Bottom is replaced by each
     * new match. getHeight counts rows inclusively, so a single-row group has height 1.
     */
    private static class HBMatchingPatternGroup
    {
        int getHeight()
        {
            return Bottom.Y - Top.Y + 1;
        }

        HBMatchingPatternGroup(HBMatchingPatternLocation top)
        {
            Top = new HBMatchingPatternLocation(top.LeftX, top.RightX, top.Y);
            Bottom = new HBMatchingPatternLocation(top.LeftX, top.RightX, top.Y);
        }

        HBMatchingPatternLocation Top;
        HBMatchingPatternLocation Bottom;
    }

    /**
     * drift is the number of rows skipped between a group's bottom and the new row. With every
     * second row scanned, consecutive matches give drift 1 and allow both ends to shift by 3
     * pixels. A second match on a group's own bottom row gives drift −1, so it joins only if both
     * ends are within 1 pixel. Groups are never removed, so each call tests every group.
     */
    private static HBMatchingPatternGroup findBestMatchingGroup(List<HBMatchingPatternGroup> matchingLocations,
                                                            HBMatchingPatternLocation location){
        HBMatchingPatternGroup bestMatchingPattern = null;
        int bestDrift = 0;

        for (HBMatchingPatternGroup matchingLocation : matchingLocations){
            int drift = location.Y - matchingLocation.Bottom.Y - 1;
            if (drift > SKIPPED_ROW_COUNT_MAX){
                continue;
            }

            int maxOffset = drift + 2;
            if (Math.abs(matchingLocation.Bottom.LeftX - location.LeftX) <= maxOffset &&
                    Math.abs(matchingLocation.Bottom.RightX - location.RightX) <= maxOffset){
                // The smallest drift wins, and the earliest group in the list wins ties; null
                // means no group qualified.
                if (bestMatchingPattern == null || drift < bestDrift){
                    bestDrift = drift;
                    bestMatchingPattern = matchingLocation;
                }
            }
        }

        return bestMatchingPattern;
    }

    /**
     * Counts set pixels over the range from max(startX,0) up to min(endX,width), exclusive. The
     * original unclipped startX and endX are returned on success. Example: 17 pixels with 11 set
     * gives 0.647, which passes the start band (0.529 to 0.765); 8 of 17 gives 0.47 and fails. An
     * empty range returns null.
     */
    private static int[] matchPattern(HybridBitmap hBitmap, int rowIndex, int startX, int endX, int width,
                                      boolean blacksFirst) {
        int total = 0;
        int sum = 0;

        byte[] pixels = hBitmap.getData();
        int rowOffset = rowIndex * hBitmap.getWidth();

        for (int x = startX >= 0 ? startX : 0; x < endX && x < width; x++) {
            sum += pixels[rowOffset + x] & 1;
            total++;
        }

        if (total > 0){
            float minRatio = blacksFirst ? 0.5294118f : 0.5f;
            float maxRatio = blacksFirst ? 0.7647059f : 0.7222222f;

            float ratio = sum/(float)total;
            if (ratio >= minRatio && ratio <= maxRatio){
                return new int[] {startX, endX};
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    private static int[] findGuardPatternBackward(HybridBitmap hBitmap, int preferredEnd, int leftX, int rowIndex, int width,
                                       int[] pattern, int patternTotal, int[] counters) {
        float patternVariance;

        Arrays.fill(counters, 0, counters.length, 0);

        int patternLength = pattern.length;
        boolean isBlack = false;

        byte[] pixels = hBitmap.getData();
        int rowOffset = hBitmap.getWidth() * rowIndex;

        int counterPosition = 0;
        if (preferredEnd >= width){
            preferredEnd = width - 1;
        }
        int currentStart = preferredEnd;

        int patternStart = currentStart;
        int skippedPixelsCount = 0;

        while (currentStart < width - 1 && skippedPixelsCount < MAX_PIXEL_DRIFT){
            if ((pixels[rowOffset + currentStart + 1] & 0x01) != 0){
                skippedPixelsCount++;
                currentStart++;
                patternStart++;
            }
            else{
                break;
            }
        }

        int i;
        for (i = currentStart; i >= leftX; i--) {
            boolean pixel = (pixels[rowOffset + i] & 0x01) != 0;
            if (pixel != isBlack) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    int totalRemaining = 0;
                    for (int counter : counters) {
                        totalRemaining += counter;
                    }
                    if (counters[patternLength - 1] > 6){
                        patternVariance = patternMatchVariance(counters,totalRemaining, pattern, patternTotal, MAX_INDIVIDUAL_VARIANCE);
                        if (patternVariance < MAX_AVG_VARIANCE) {
                            return new int[]{i + 1, patternStart + 1};
                        }
                    }

                    int sumSkipped = counters[0] + counters[1];
                    patternStart-=sumSkipped;
                    System.arraycopy(counters, 2, counters, 0, patternLength-2);
                    counters[patternLength-2] = 0;
                    counters[patternLength-1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isBlack = !isBlack;
            }
        }

        if (counterPosition == patternLength - 1) {
            int totalRemaining = 0;
            for (int counter : counters) {
                totalRemaining += counter;
            }
            patternVariance = patternMatchVariance(counters, totalRemaining, pattern, patternTotal, MAX_INDIVIDUAL_VARIANCE);
            if (patternVariance < MAX_AVG_VARIANCE) {
                return new int[]{i, patternStart + 1};
            }
        }

        return null;
    }

    private static int[] findGuardPattern(HybridBitmap hBitmap, int preferredEnd, int rowIndex, int width,
                                          int[] pattern, int patternTotal, int[] counters) {
        float patternVariance;

        Arrays.fill(counters, 0, counters.length, 0);

        int patternLength = pattern.length;
        boolean isBlack = false;

        if(preferredEnd < 0){
            preferredEnd = 0;
        }

        byte[] pixels = hBitmap.getData();
        int rowOffset = hBitmap.getWidth() * rowIndex;

        int counterPosition = 0;
        int currentStart = preferredEnd;

        int patternStart = preferredEnd;
        int skippedPixelsCount = 0;

        while (currentStart > 0 && skippedPixelsCount < MAX_PIXEL_DRIFT){
            if ((pixels[rowOffset + currentStart - 1] & 0x01) != 0){
                skippedPixelsCount++;
                currentStart--;
                patternStart--;
            }
            else{
                break;
            }
        }

        for (int i = currentStart; i < width; i++) {
            boolean pixel = (pixels[rowOffset + i] & 0x01) != 0;
            if (pixel != isBlack) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    int totalRemaining = 0;
                    for (int counter : counters) {
                        totalRemaining += counter;
                    }
                    if (counters[0] > 6){
                        patternVariance = patternMatchVariance(counters,totalRemaining,pattern, patternTotal, MAX_INDIVIDUAL_VARIANCE);
                        if (patternVariance < MAX_AVG_VARIANCE) {
                            return new int[]{patternStart, i};
                        }
                    }

                    int sumSkipped = counters[0] + counters[1];
                    patternStart+=sumSkipped;
                    System.arraycopy(counters, 2, counters, 0, patternLength-2);
                    counters[patternLength-2] = 0;
                    counters[patternLength-1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isBlack = !isBlack;
            }
        }

        if (counterPosition == patternLength - 1) {
            int totalRemaining = 0;
            for (int counter : counters) {
                totalRemaining += counter;
            }
            patternVariance = patternMatchVariance(counters, totalRemaining,pattern, patternTotal, MAX_INDIVIDUAL_VARIANCE);
            if (patternVariance < MAX_AVG_VARIANCE) {
                return new int[]{patternStart, width - 1};
            }
        }

        return null;
    }

    /**
     * Loops over counters.length entries, so pattern must be at least that long. Example:
     * [15,2,2,2,2,2,2,7] has a total of 34 and a unit of 2. Deviations are 1 and 1, each within
     * 1.6, and 2/34 ≈ 0.059 is accepted. A run off by 2 exceeds 1.6 and returns infinity.
     */
    private static float patternMatchVariance(int[] counters, int total, int[] pattern,
                                              int patternTotal, float maxIndividualVariance) {
        int patternLength = counters.length;
        // A total below the module count means a unit narrower than one pixel, which is rejected
        // outright.
        if (total < patternTotal) {
            return Float.POSITIVE_INFINITY;
        }
        float unitBarWidth = total / (float) patternTotal;
        // Scales the per-run limit to pixels, so 0.8 means 0.8 of a unit.
        maxIndividualVariance *= unitBarWidth;

        float totalVariance = 0.0f;
        for (int x = 0; x < patternLength; x++) {
            float counter = counters[x];
            float scaledPattern = pattern[x] * unitBarWidth;
            float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        // Normalises by total pixels, making the result independent of the barcode's scale.
        return totalVariance / total;
    }

    /**
     * One matched range on row Y. LeftX is the range's first pixel and RightX the pixel just past
     * its end, taken from the scan's xIndex.
     */
    private static class HBMatchingPatternLocation
    {
        HBMatchingPatternLocation(int leftX, int rightX, int y) {
            LeftX = leftX;
            RightX = rightX;
            Y = y;
        }

        int Y;
        int LeftX;
        int RightX;
    }
}
