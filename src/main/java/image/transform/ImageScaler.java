/*
 * Resamples a one-byte-per-pixel image with bilinear interpolation in 16.16 fixed point. The work
 * is split into row ranges, so several ScaleTask instances can fill one output buffer and each
 * counts down a shared latch when it finishes. Also computes an integer Euclidean distance between
 * two points from a square-root table lookup, Newton steps and a final refine call.
 */
package image.transform;

import app.ui.binding.Point2;

import java.util.concurrent.CountDownLatch;

public final class ImageScaler {
    /**
     * Fills output rows from rowStart up to, but not including, rowEnd, so tasks given disjoint
     * row ranges write disjoint slices of output.
     */
    public static final class ScaleTask implements Runnable {
        public final CountDownLatch doneLatch;
        public final byte[] input;
        public final int inputStride;
        public final int inputWidth;
        public final int inputHeight;
        public final int startX;
        public final int startY;
        public final int scale;
        public final int stepXNum;
        public final int stepYNum;
        /**
         * startX/startY and stepXNum/stepYNum are the start and end points of row zero in 16.16
         * fixed point. For each later row, the start moves by stepXBase/stepYBase and the end by
         * stepXRemainder/stepYRemainder.
         */
        public final int stepXBase;
        public final int stepYBase;
        public final int stepXRemainder;
        public final int stepYRemainder;
        public final int outputWidth;
        public final int rowStart;
        public final int rowEnd;
        public final byte[] output;

        public ScaleTask(
                byte[] input,
                int inputStride,
                int inputWidth,
                int inputHeight,
                byte[] output,
                int outputWidth,
                int scale,
                int startX,
                int startY,
                int stepXNum,
                int stepYNum,
                int stepXBase,
                int stepYBase,
                int stepXRemainder,
                int stepYRemainder,
                int rowStart,
                int rowEnd,
                CountDownLatch doneLatch) {
            this.input = input;
            this.inputStride = inputStride;
            this.inputWidth = inputWidth;
            this.inputHeight = inputHeight;
            this.startX = startX;
            this.startY = startY;
            this.stepXNum = stepXNum;
            this.stepYNum = stepYNum;
            this.output = output;
            this.outputWidth = outputWidth;
            this.scale = scale;
            this.stepXBase = stepXBase;
            this.stepYBase = stepYBase;
            this.stepXRemainder = stepXRemainder;
            this.stepYRemainder = stepYRemainder;
            this.rowStart = rowStart;
            this.rowEnd = rowEnd;
            this.doneLatch = doneLatch;
        }

        @Override
        public final void run() {
            int start = this.rowStart;
            // Jumps straight to rowStart by multiplying the per-row steps, so a task needs nothing
            // from the tasks covering earlier rows.
            int baseX = start * stepXBase + startX;
            int baseY = start * stepYBase + startY;
            int endX = start * stepXRemainder + stepXNum;
            int endY = start * stepYRemainder + stepYNum;
            int outIndex = start * outputWidth;

            for (int row = start; row < rowEnd; ++row) {
                // The column step is the start-to-end span divided by scale: a span of 655360 (ten
                // pixels) with scale 5 gives dx = 131072, two source pixels per output column.
                int dx = (endX - baseX) / scale;
                int dy = (endY - baseY) / scale;
                // Adds 32768, half a source pixel, and backs off sixteen column steps before the
                // first column.
                int sx = baseX + 32768 - dx * 16;
                int sy = baseY + 32768 - dy * 16;
                for (int col = 0; col < outputWidth; ++col) {
                    // The integer part picks the top-left sample, and both it and its right and
                    // lower neighbours are clamped, so positions past an edge repeat the border
                    // pixel.
                    int x0 = sx >> 16;
                    if (x0 < 0) {
                        x0 = 0;
                    } else if (x0 >= inputWidth) {
                        x0 = inputWidth - 1;
                    }
                    int x1 = x0 + 1;
                    if (x1 >= inputWidth) {
                        x1 = inputWidth - 1;
                    }
                    int y0 = sy >> 16;
                    if (y0 < 0) {
                        y0 = 0;
                    } else if (y0 >= inputHeight) {
                        y0 = inputHeight - 1;
                    }
                    int y1 = y0 + 1;
                    if (y1 >= inputHeight) {
                        y1 = inputHeight - 1;
                    }
                    int row0 = y0 * inputStride;
                    // Masking with 0xFE reads each byte as unsigned 0..254 with its lowest bit
                    // dropped. The largest weighted sum, 254 × 65536, still fits in an int.
                    int px00 = input[row0 + x0] & 0xFE;
                    int px10 = input[row0 + x1] & 0xFE;
                    int row1 = y1 * inputStride;
                    int px01 = input[row1 + x0] & 0xFE;
                    int px11 = input[row1 + x1] & 0xFE;

                    // The top 8 bits of the fraction give weights 0..255. The four weight products
                    // always sum to 65536, so the result is a weighted average.
                    int fx = (sx & 0xFFFF) >>> 8;
                    int fy = (sy & 0xFFFF) >>> 8;

                    int interp = px00 * ((256 - fx) * (256 - fy))
                            + px10 * ((256 - fy) * fx)
                            + px01 * ((256 - fx) * fy)
                            + px11 * (fx * fy);

                    // Adding 32768 before the shift rounds to nearest: px00 = 100, px10 = 200, fx
                    // = 128, fy = 0 gives 9830400, and (9830400 + 32768) >>> 16 = 150.
                    output[outIndex++] =
                            (byte) (interp + 32768 >>> 16);
                    sx += dx;
                    sy += dy;
                }

                baseX += stepXBase;
                baseY += stepYBase;
                endX += stepXRemainder;
                endY += stepYRemainder;
            }

            // The latch is counted down only after the loop has written every row; a null latch
            // skips the signal.
            CountDownLatch latch = doneLatch;
            if (latch != null)
                latch.countDown();
        }
    }

    /**
     * Euclidean distance between two 2D points using integer sqrt.
     */
    public static int distance(Point2 first, Point2 second) {
        // The sum of squares can wrap for large coordinates, and a wrapped negative value reaches
        // the last branch and throws.
        int dx = Math.abs(first.x - second.x);
        int dy = Math.abs(first.y - second.y);
        int squared = dy * dy + dx * dx;
        int[] table = AppState.SQRT_TABLE;
        int root;
        // Each range shifts squared right by an even count that leaves a table index of 64 to 255,
        // then shifts the looked-up value to match. For example, squared = 100000 uses index
        // 100000 >> 10 = 97.
        if (squared >= 65536) {
            int estimate;
            if (squared >= 16777216) {
                int coarse;
                if (squared >= 268435456) {
                    if (squared >= 1073741824) {
                        coarse = table[squared >> 24] << 8;
                    } else {
                        coarse = table[squared >> 22] << 7;
                    }
                } else if (squared >= 67108864) {
                    coarse = table[squared >> 20] << 6;
                } else {
                    coarse = table[squared >> 18] << 5;
                }
                // From 2^24 up, the lookup result gets one Newton step, (squared / coarse + coarse
                // + 1) >> 1, before the second step below.
                estimate = squared / coarse + (coarse + 1) >> 1;
            } else if (squared >= 1048576) {
                if (squared >= 4194304) {
                    estimate = table[squared >> 16] << 4;
                } else {
                    estimate = table[squared >> 14] << 3;
                }
            } else if (squared >= 262144) {
                estimate = table[squared >> 12] << 2;
            } else {
                estimate = table[squared >> 10] << 1;
            }
            // Operator precedence makes this (squared / estimate + estimate + 1) >> 1, one Newton
            // step for every value from 65536 up.
            root = squared / estimate + (estimate + 1) >> 1;
        } else if (squared >= 256) {
            if (squared >= 4096) {
                if (squared >= 16384) {
                    root = table[squared >> 8];
                } else {
                    root = table[squared >> 6] >> 1;
                }
            } else if (squared >= 1024) {
                root = table[squared >> 4] >> 2;
            } else {
                root = table[squared >> 2] >> 3;
            }
            root++;
        } else {
            if (squared < 0)
                throw new IllegalArgumentException("Attemt to take the square root of negative number");
            // Below 256, squared is the index itself: the points (0,0) and (3,4) give squared 25
            // and index 25.
            root = table[squared] >> 4;
        }

        return AppState.refine(squared, root);
    }
}
