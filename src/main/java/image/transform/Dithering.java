/*
 * Binarizes a grayscale bitmap in place with adaptive thresholds per tile, keeping luminance in
 * the upper seven bits of each pixel and the result in bit 0. threshold runs three passes.
 * BlockStatsTask records each tile's mean, min, max and range and a luminance sum. A sequential
 * pass marks low-contrast tiles all dark, all light or undecided against widening rings of
 * neighbour tiles or the global mean. ThresholdApplyTask then writes the bits, testing undecided
 * tiles pixel by pixel. With an executor, both task passes split tile rows over its core threads
 * and await a latch.
 */
package image.transform;

import java.lang.reflect.Array;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import app.barcode.common.GrayBitmap;
import app.util.ThreadWaker;

public final class Dithering {

    /**
     * Edge tiles shrink to the remainder, so a 40-pixel height gives tile rows of 16, 16 and 8
     * pixels.
     */
    private static final int TILE_SIZE = 16;
    /**
     * Per-tile states stored in blockMean[y][x][1]: ONES sets bit 0 on every pixel of the tile,
     * ZEROS clears it, and NONE thresholds each pixel separately.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_ONES = 1;
    private static final int STATE_ZEROS = 2;
    /**
     * Clearing bit 0 leaves the luminance; every read applies this mask, so a bit 0 written by an
     * earlier step never changes a later computation.
     */
    private static final int LUMINANCE_MASK = 0xFE;
    private static final int STATE_MASK = 0x01;
    /**
     * A tile or merged neighbourhood whose max minus min reaches 24 counts as having contrast.
     */
    private static final int DYNAMIC_RANGE_THRESHOLD = 24;

    /**
     * Four rings of {row, column} tile offsets: 4 edge neighbours, 4 diagonals, then the 12
     * non-corner and the 4 corner tiles two steps away, together the 5x5 square minus its centre.
     */
    public static final int[][][] NEIGHBOR_OFFSETS = {
            {{-1, 0}, {0, -1}, {0, 1}, {1, 0}},
            {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}},
            {{-2, -1}, {-2, 0}, {-2, 1}, {-1, -2}, {0, -2}, {1, -2},
                    {-1, 2}, {0, 2}, {1, 2}, {2, -1}, {2, 0}, {2, 1}},
            {{-2, -2}, {-2, 2}, {2, -2}, {2, 2}}
    };

    public static final class ThresholdApplyTask implements Runnable {
        public final byte[] pixels;
        public final int width;
        public final int height;
        public final byte[][][] blockMean;
        public final boolean fullNeighborhood;
        public final int startRow;
        public final int endRow;
        public final CountDownLatch latch;

        public ThresholdApplyTask(byte[] pixels, int width, int height,
                byte[][][] blockMean, int startRow, int endRow,
                CountDownLatch latch) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.blockMean = blockMean;
            this.fullNeighborhood = true;
            this.startRow = startRow;
            this.endRow = endRow;
            this.latch = latch;
        }

        @Override
        public void run() {
            // Ceiling division, so a partial tile at the right or bottom edge still gets its own
            // column or row.
            int blockCols = (width + TILE_SIZE - 1) / TILE_SIZE;
            int blockRows = (height + TILE_SIZE - 1) / TILE_SIZE;
            // A tile starting at or before these offsets is full size; later ones use the
            // remainder, e.g. width 40 gives 24, so the tile at x 32 is 40 % 16 = 8 wide.
            int lastBlockColStart = width - TILE_SIZE;
            int lastBlockRowStart = height - TILE_SIZE;

            for (int y = startRow; y < endRow; y++) {
                int pixelY = y * TILE_SIZE;
                int effH = (pixelY <= lastBlockRowStart)
                        ? TILE_SIZE : height % TILE_SIZE;
                for (int x = 0; x < blockCols; x++) {
                    int pixelX = x * TILE_SIZE;
                    int effW = (pixelX <= lastBlockColStart)
                            ? TILE_SIZE : width % TILE_SIZE;
                    int state = blockMean[y][x][1];

                    switch (state) {
                        case STATE_ONES -> applyState(pixels, width,
                            pixelX, pixelY, effW, effH,
                            LUMINANCE_MASK, STATE_MASK);

                        case STATE_ZEROS -> applyState(pixels, width,
                            pixelX, pixelY, effW, effH, LUMINANCE_MASK,
                            STATE_NONE);

                        case STATE_NONE -> {
                            int threshold = computeBlockThreshold(
                                blockMean, x, y, blockCols, blockRows);
                            if (fullNeighborhood) applyThresholdMatrix(pixels,
                                width, x, y, pixelX, pixelY, effW, effH,
                                threshold, blockCols, blockRows);
                            else applyThreshold3x3(pixels, width, x, pixelX,
                                pixelY, effW, effH, threshold, blockCols);
                        }
                    }
                }
            }
            // Counting down last lets threshold's wait return only after every tile in this row
            // range has been written.
            if (latch != null) latch.countDown();
        }

        /**
         * Returns the integer mean of the tile means in the 3x3 tile neighbourhood, clipped to the
         * image; a corner tile averages 4 means, e.g. 100, 110, 120 and 130 give 115. The centre
         * tile is always counted, so count is at least 1.
         */
        private int computeBlockThreshold(byte[][][] blockMean, int blockX,
                int blockY, int blockCols, int blockRows) {
            int sum = 0;
            int count = 0;
            for (int outerOffsetY = -1; outerOffsetY <= 1; outerOffsetY++) {
                int neighborY = blockY + outerOffsetY;
                if (neighborY < 0 || neighborY >= blockRows) continue;
                for (int outerOffsetX = -1; outerOffsetX <= 1; outerOffsetX++) {
                    int neighborX = blockX + outerOffsetX;
                    if (neighborX < 0 || neighborX >= blockCols) continue;
                    sum += blockMean[neighborY][neighborX][0] & 0xFF;
                    count++;
                }
            }
            return sum / count;
        }

        private void applyState(byte[] pixels, int width, int x, int y,
                int blockWidth, int blockHeight, int maskAnd, int OrValue) {
            // Row-major walk: pos moves down one image row per tile row and p across the tile;
            // each pixel keeps its luminance bits and has bit 0 set to OrValue.
            for (int dy = 0, pos = y * width + x; dy < blockHeight; dy++, pos += width)
                for (int dx = 0, p = pos; dx < blockWidth; dx++, p++)
                    pixels[p] = (byte) ((pixels[p] & maskAnd) | OrValue);
        }

        /**
         * Thresholds each pixel after sharpening it against its left and right
         * neighbours; pixels on the image's left and right borders are compared
         * directly.
         */
        private void applyThreshold3x3(byte[] pixels, int width, int blockX,
                int x, int y, int blockWidth, int blockHeight, int threshold,
                int blockCols) {
            boolean leftEdge = (blockX == 0);
            boolean rightEdge = (blockX == blockCols - 1);
            for (int l = 0, pos = y * width + x; l < blockHeight; l++, pos += width)
                for (int k = 0, p = pos; k < blockWidth; k++, p++) {
                    if ((leftEdge && k == 0) || (rightEdge && k == blockWidth - 1)) {
                        int byteVal = pixels[p] & LUMINANCE_MASK;
                        if (byteVal <= threshold) byteVal |= STATE_MASK;
                        pixels[p] = (byte) byteVal;
                        continue;
                    }
                    int clearedLuminanceLeft = pixels[p - 1] & LUMINANCE_MASK;
                    int clearedLuminanceCenter = pixels[p] & LUMINANCE_MASK;
                    int clearedLuminanceRight = pixels[p + 1] & LUMINANCE_MASK;
                    int avg = (clearedLuminanceCenter * 8 -
                        clearedLuminanceLeft -
                        clearedLuminanceRight) / 6;
                    if (avg <= threshold) clearedLuminanceCenter |= STATE_MASK;
                    pixels[p] = (byte) clearedLuminanceCenter;
                }
        }

        /**
         * Thresholds each pixel after sharpening it against its four direct
         * neighbours; pixels on the image's outer border are compared directly.
         */
        private void applyThresholdMatrix(byte[] pixels, int width,
                int blockX, int blockY, int x, int y, int blockWidth,
                int blockHeight, int threshold, int blockCols, int blockRows) {
            // These flags mark tiles on the image border, where pixels in the outermost row or
            // column have no neighbour outside the image.
            boolean leftEdge = (blockX == 0);
            boolean rightEdge = (blockX == blockCols - 1);
            boolean topEdge = (blockY == 0);
            boolean bottomEdge = (blockY == blockRows - 1);

            for (int m = 0, pos = y * width + x; m < blockHeight; m++, pos += width) {
                // Top and bottom image rows fall back to a plain comparison
                if ((topEdge && m == 0) || (bottomEdge && m == blockHeight - 1)) {
                    for (int l = 0, p = pos; l < blockWidth; l++, p++) {
                        int clearedLuminance = pixels[p] & LUMINANCE_MASK;
                        if (clearedLuminance <= threshold)
                            clearedLuminance |= STATE_MASK;
                        pixels[p] = (byte) clearedLuminance;
                    }
                    continue;
                }
                for (int k = 0, p = pos; k < blockWidth; k++, p++) {
                    // Left and right image columns fall back to a plain comparison
                    if ((leftEdge && k == 0) || (rightEdge && k == blockWidth - 1)) {
                        int clearedLuminance = pixels[p] & LUMINANCE_MASK;
                        if (clearedLuminance <= threshold)
                            clearedLuminance |= STATE_MASK;
                        pixels[p] = (byte) clearedLuminance;
                        continue;
                    }
                    // Neighbours may lie in tiles written by this or another task; those writes
                    // touch only bit 0, which the mask removes, so the result does not depend on
                    // order.
                    int clearedLuminanceLeft = pixels[p - 1] & LUMINANCE_MASK;
                    int clearedLuminanceTop = pixels[p - width] & LUMINANCE_MASK;
                    int clearedLuminanceCenter = pixels[p] & LUMINANCE_MASK;
                    int clearedLuminanceBottom = pixels[p + width] & LUMINANCE_MASK;
                    int clearedLuminanceRight = pixels[p + 1] & LUMINANCE_MASK;
                    // Weights 8, -2, -2, -1 and -1 sum to 2, so dividing by 2 leaves flat areas
                    // unchanged: all five at 100 give 100. A centre of 100 with neighbours of 120
                    // gives (800 - 480 - 240) / 2 = 40, so edges are exaggerated before the
                    // comparison.
                    int avg = (
                        clearedLuminanceCenter * 8 -
                        clearedLuminanceLeft * 2 -
                        clearedLuminanceRight * 2 -
                        clearedLuminanceTop -
                        clearedLuminanceBottom
                    ) / 2;
                    if (avg <= threshold) clearedLuminanceCenter |= STATE_MASK;
                    pixels[p] = (byte) clearedLuminanceCenter;
                }
            }
        }
    }

    /**
     * Fills the per-tile mean, range, max and min for tile rows startRow to endRow - 1 and stores
     * this task's luminance sum in sums[index]; each task writes only its own rows and its own
     * slot.
     */
    public static final class BlockStatsTask implements Runnable {
        public final byte[] pixels;
        public final int width;
        public final int height;
        public final byte[][][] blockMean;
        public final byte[][] blockRange;
        public final byte[][] blockMax;
        public final byte[][] blockMin;
        public final int[] sums;
        public final int index;
        public final int startRow;
        public final int endRow;
        public final CountDownLatch latch;

        public BlockStatsTask(byte[] pixels, int width, int height,
                byte[][][] blockMean, byte[][] blockRange,
                byte[][] blockMax, byte[][] blockMin,
                int[] sums, int index, int startRow, int endRow,
                CountDownLatch latch) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.blockMean = blockMean;
            this.blockRange = blockRange;
            this.blockMax = blockMax;
            this.blockMin = blockMin;
            this.sums = sums;
            this.index = index;
            this.startRow = startRow;
            this.endRow = endRow;
            this.latch = latch;
        }

        @Override
        public void run() {
            int blockCols = (width + TILE_SIZE - 1) / TILE_SIZE;
            int lastBlockColStart = width - TILE_SIZE;
            int lastBlockRowStart = height - TILE_SIZE;
            int localSum = 0;

            for (int y = startRow; y < endRow; y++) {
                int pixY = y * TILE_SIZE;
                int effH  = (pixY <= lastBlockRowStart)
                    ? TILE_SIZE : height % TILE_SIZE;
                for (int x = 0; x < blockCols; x++) {
                    int pixX = x * TILE_SIZE;
                    int effW  = (pixX <= lastBlockColStart)
                        ? TILE_SIZE : width % TILE_SIZE;

                    // Starting at the extremes lets the first pixel set both; a tile of a single
                    // grey level ends with range 0.
                    int min = 255;
                    int max = 0;
                    int sum = 0;
                    for (int dy = 0, pos = pixY * width + pixX; dy < effH; dy++, pos += width)
                        for (int dx = 0, p = pos; dx < effW; dx++, p++) {
                            int it = pixels[p] & LUMINANCE_MASK;
                            if (it < min) min = it;
                            if (it > max) max = it;
                            sum += it;
                            // At most 254 is added per pixel, so localSum, read as unsigned,
                            // holds about 16.9 million pixels per task.
                            localSum += it;
                        }

                    // The mean divides by the tile's real pixel count, so an 8x16 edge tile is
                    // averaged over 128 pixels; it fits a byte since masked luminance is at most
                    // 254.
                    blockMean[y][x][0] = (byte) ((sum / (effW * effH)));
                    // Range, max and min are also at most 254 and are read back with & 0xFF.
                    blockRange[y][x] = (byte) (max - min);
                    blockMax[y][x] = (byte) max;
                    blockMin[y][x] = (byte) min;
                }
            }
            sums[index] = localSum;
            if (latch != null) latch.countDown();
        }
    }

    /**
     * Binarizes a grayscale bitmap in 16x16 tiles; the result is kept in the
     * lowest bit of every pixel (set for dark pixels).
     */
    public static void threshold(GrayBitmap bitmap, ThreadPoolExecutor executor) {
        int width = bitmap.width;
        int height = bitmap.height;
        int blockCols = (width  + TILE_SIZE - 1) / TILE_SIZE;
        int blockRows = (height + TILE_SIZE - 1) / TILE_SIZE;
        // Index 0 of the last dimension holds the tile mean and index 1 the state chosen in the
        // classification pass.
        byte[][][] blockMean = new byte[blockRows][blockCols][2];
        byte[][] blockRange = new byte[blockRows][blockCols];
        byte[][] blockMax = new byte[blockRows][blockCols];
        byte[][] blockMin = new byte[blockRows][blockCols];
        byte[] pixels = bitmap.pixels;

        int threads;
        int[] sums;
        if (executor != null) {
            // One stats task per core thread; each takes blockRows / threads tile rows and the
            // last takes the rest, e.g. 10 rows on 4 threads split 2, 2, 2, 4. With fewer rows
            // than threads, every row goes to the last task.
            int[] index = new int[threads = executor.getCorePoolSize()];
            sums = index;
            int divRows = blockRows / threads;
            int startRow = 0;
            CountDownLatch latch = new CountDownLatch(threads);
            for (int t = 0; t < threads; t++) {
                int endRow = (t == threads - 1) ? blockRows : startRow + divRows;
                executor.execute(new BlockStatsTask(pixels, width, height,
                    blockMean, blockRange, blockMax, blockMin, sums,
                    t, startRow, endRow, latch));
                startRow += divRows;
            }
            // Classification reads the min and max of neighbouring tiles written by other
            // tasks, so every stats task must have finished first; an interrupt is kept for later.
            ThreadWaker.awaitUninterruptibly(latch);
        }
        else {
            sums = new int[1];
            // Without an executor one task covers every tile row on the caller's thread, so no
            // latch is needed.
            new BlockStatsTask(pixels, width, height, blockMean, blockRange, blockMax, blockMin, sums, 0, 0, blockRows, null).run();
        }
        long total = 0;
        // Task sums are read as unsigned and added in a long; dividing by the pixel count gives
        // the mean masked luminance of the whole image.
        for (int s : sums) total += Integer.toUnsignedLong(s);
        int globalMean = (int) (total / ((long) width * height));

        for (int y = 0; y < blockRows; y++) {
            for (int x = 0; x < blockCols; x++) {
                // Reset first, so a tile with enough contrast of its own keeps NONE and is
                // thresholded pixel by pixel.
                blockMean[y][x][1] = STATE_NONE;
                if ((blockRange[y][x] & 0xFF) >= DYNAMIC_RANGE_THRESHOLD) continue;
                int centerMean = blockMean[y][x][0] & 0xFF;
                int min = blockMin[y][x] & 0xFF;
                int max = blockMax[y][x] & 0xFF;
                int weight = 1;
                int ring = 0;
                int sum = centerMean;
                boolean uniform = true;
                // Rings widen one at a time, folding each in-bounds tile's mean into sum and its
                // min and max into the running extremes, until the merged range reaches 24 or all
                // four rings are used.
                for (; ring < 4; ring++) {
                    int[][] offsets = NEIGHBOR_OFFSETS[ring];
                    for (int[] offset : offsets) {
                        int ny = y + offset[0];
                        int nx = x + offset[1];
                        if (ny < 0 || ny >= blockRows || nx < 0 || nx >= blockCols) continue;
                        sum += blockMean[ny][nx][0] & 0xFF;
                        weight++;
                        int nMin = blockMin[ny][nx] & 0xFF;
                        int nMax = blockMax[ny][nx] & 0xFF;
                        if (nMin < min) min = nMin;
                        if (nMax > max) max = nMax;
                    }
                    if (max - min >= DYNAMIC_RANGE_THRESHOLD) {
                        uniform = false;
                        break;
                    }
                }
                // When contrast appears, the tile's mean is compared with the mean of every tile
                // merged so far, including the ring that found it: a centre of 60 with four
                // neighbours of 120 gives 540 / 5 = 108, so the tile becomes all dark.
                if (!uniform) {
                    int neighborhoodMean = sum / weight;
                    if (centerMean < neighborhoodMean) blockMean[y][x][1] = STATE_ONES;
                    else if (centerMean > neighborhoodMean) blockMean[y][x][1] = STATE_ZEROS;
                }
                // A tile still undecided, from a neighbourhood uniform through all four rings or a
                // mean equal to the neighbourhood's, falls back to the global mean; if equal to
                // that too, it stays NONE.
                if (blockMean[y][x][1] == STATE_NONE) {
                    if (centerMean < globalMean) blockMean[y][x][1] = STATE_ONES;
                    else if (centerMean > globalMean) blockMean[y][x][1] = STATE_ZEROS;
                }
            }
        }

        if (executor != null) {
            // The second pass reuses the same row split; ThresholdApplyTask reads only means and
            // states, which are complete before any task starts.
            threads = executor.getCorePoolSize();
            int divRows = blockRows / threads;
            int startRow = 0;
            CountDownLatch latch = new CountDownLatch(threads);
            for (int t = 0; t < threads; t++) {
                int endRow = (t == threads - 1) ? blockRows : startRow + divRows;
                executor.execute(new ThresholdApplyTask(
                    pixels, width, height, blockMean,
                    startRow, endRow, latch));
                startRow += divRows;
            }
            ThreadWaker.awaitUninterruptibly(latch);
        }
        else new ThresholdApplyTask(pixels, width, height, blockMean, 0, blockRows, null).run();
    }
}
