/*
 * Turns a luminance image into black and white in place by writing the verdict into bit 0 of each
 * byte, which HybridBitmap.get reads, while every computation masks that bit off with 0xfe.
 * binarize first calls calculateBlockInfos, which measures the mean, minimum, maximum and range of
 * each 16x16 block. It then labels low-contrast blocks solid black or white by comparing them with
 * a widening neighbourhood or, failing that, the global mean. binarizeBlocks then fills the
 * labelled blocks and thresholds the rest pixel by pixel, optionally sharpening first. Both phases
 * split block rows across the executor's core pool size and wait on a CountDownLatch; with no
 * executor they run on the caller's thread.
 */
package com.nortedor.barcode.common;

import app.util.ThreadWaker;
import com.google.zxing.common.detector.MathUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

public class HBBinarizer
{
	/**
	 * Block labels are stored in blockInfos[y][x][1]; the default 0 means each pixel is
	 * thresholded.
	 */
	private static final byte BLOCK_SHOULD_APPLY_THRESHOLD = 0;
	private static final byte BLOCK_SHOULD_BE_BLACK = 1;
	private static final byte BLOCK_SHOULD_BE_WHITE = 2;
	private static final int BLOCK_SIZE = 16;
    /**
     * A block whose max minus min reaches this value has enough contrast to be thresholded on its
     * own.
     */
    private static final int MIN_DYNAMIC_RANGE = 24;

    /**
     * Four rings of block offsets, searched in this order: the 4 edge neighbours, the 4 diagonal
     * ones, the 12 non-corner blocks two steps away, and the 4 corners two steps away. Together
     * they are the 24 blocks of a 5x5 window around the block.
     */
    private static final int[][][] BLOCK_NEIGHBORGROUPOFFSETS = new int[][][] { new int[][] { new int[] { -1, 0 }, new int[] { 0, -1 }, new int[] { 0, 1 }, new int[] { 1, 0 } }, 
                                                                                new int[][] { new int[] { -1, -1 }, new int[] { -1, 1 }, new int[] { 1, -1 }, new int[] { 1, 1 } }, 
                                                                                new int[][] { new int[] { -2, -1 }, new int[] { -2, 0 }, new int[] { -2, 1 }, new int[] { -1, -2 }, new int[] { 0, -2 }, new int[] { 1, -2 }, new int[] { -1, 2 }, new int[] { 0, 2 }, new int[] { 1, 2 }, new int[] { 2, -1 }, new int[] { 2, 0 }, new int[] { 2, 1 } }, 
                                                                                new int[][] { new int[] { -2, -2 }, new int[] { -2, 2 }, new int[] { 2, -2 }, new int[] { 2, 2 } } };

    /**
     * A null bitmap is ignored; otherwise bmp's array is modified in place. The block statistics
     * must be complete before the second phase, since that phase reads the labels and means of
     * neighbouring blocks.
     */
    public void binarize(HybridBitmap bmp, boolean useNeighborFourWay, ThreadPoolExecutor executor)
    {
        if (bmp != null)
        {
            byte[] yuvData = bmp.getData();
            int dataWidth = bmp.getWidth();
            int dataHeight = bmp.getHeight();
            byte[][][] blockInfos = calculateBlockInfos(yuvData, dataWidth, dataHeight, executor);
            binarizeBlocks(yuvData, dataWidth, dataHeight, blockInfos, useNeighborFourWay, executor);
        }
    }

	private static byte[][][] calculateBlockInfos(byte[] data, int width, int height, ThreadPoolExecutor executor)
	{
		// Ceiling division, so a partial block at the right or bottom edge gets its own cell; a
		// width of 100 gives 7 columns.
		final int blockGridSizeX = (width + BLOCK_SIZE - 1) / BLOCK_SIZE;
	    final int blockGridSizeY = (height + BLOCK_SIZE - 1) / BLOCK_SIZE;

        // For each block, [0] holds the mean luminance and [1] the label. The other grids hold
        // range, max and min, all as unsigned bytes read back with & 0xff.
        final byte[][][] blockInfos = new byte[blockGridSizeY][blockGridSizeX][2];
        final byte[][] blockDynamicRanges = new byte[blockGridSizeY][blockGridSizeX];
        final byte[][] block8UMaxs = new byte[blockGridSizeY][blockGridSizeX];
        final byte[][] block8UMins = new byte[blockGridSizeY][blockGridSizeX];

        // With no executor, a single slot and a single task on the calling thread cover all rows.
        final int availableCores = executor != null ? executor.getCorePoolSize() : 1;
        // Each task gets this many block rows and the last one also takes the remainder. For 30
        // rows and 4 cores the ranges are 0-7, 7-14, 14-21 and 21-30. With more cores than rows
        // the increment is 0, so the early tasks get empty ranges and the last takes every row.
        final int startRowIncrement = blockGridSizeY / availableCores;
        // One slot per task, so no two tasks write the same sum; the slots are added up after the
        // wait.
        final int[] totalLuminance = new int[availableCores];
        CountDownLatch doneSignal = null;
        if (executor != null)
        {
        	doneSignal = new CountDownLatch(availableCores);
        	
	        int startRow = 0;
	        int endRow = startRowIncrement;
	        for (int coreIndex = 0; coreIndex < availableCores; ++coreIndex)
	        {
	            if (coreIndex == availableCores - 1)
	            	endRow = blockGridSizeY;
	
	            executor.execute(new CalculateBlockInfosTask(
	                data, width, height,
	                blockInfos, blockDynamicRanges, block8UMaxs, block8UMins,
	                totalLuminance, coreIndex, startRow, endRow, doneSignal));
	            
	            startRow += startRowIncrement;
	            endRow += startRowIncrement;
	        }
        }
        else
        {
        	// Runs synchronously over all block rows, so no latch is needed.
        	new CalculateBlockInfosTask(
	            data, width, height,
	            blockInfos, blockDynamicRanges, block8UMaxs, block8UMins,
	            totalLuminance, 0, 0, blockGridSizeY, null).run();
        }
        
        if (doneSignal != null)
        {
        	// The shared grids and sums are read below only after every task has counted the latch
        	// down.
        	ThreadWaker.awaitUninterruptibly(doneSignal);
        }

        // Pixels enter the sums with bit 0 cleared, so this is an average of even values. It is
        // the fallback reference for blocks whose neighbourhood never reaches enough contrast.
        final int globalAverage = MathUtils.sum(totalLuminance) / (width * height);

        for (int y = 0; y < blockGridSizeY; ++y)
        {
            for (int x = 0; x < blockGridSizeX; ++x)
            {
                // Every block starts as threshold; only low-contrast blocks may be relabelled
                // below.
                blockInfos[y][x][1] = BLOCK_SHOULD_APPLY_THRESHOLD;

                if ((blockDynamicRanges[y][x] & 0xff) >= MIN_DYNAMIC_RANGE)
                    continue;

                // Low-contrast block: widen the neighborhood until enough contrast is found.
                final int cur = blockInfos[y][x][0] & 0xff;
                int min = block8UMins[y][x] & 0xff;
                int max = block8UMaxs[y][x] & 0xff;
                // The running total and count include the block itself, and min and max keep
                // widening over successive rings, so each ring adds to what the earlier rings
                // found.
                int total = cur;
                int count = 1;
                for (int neighborIndex = 0; neighborIndex < BLOCK_NEIGHBORGROUPOFFSETS.length; neighborIndex++)
                {
                    for (int offset = 0; offset < BLOCK_NEIGHBORGROUPOFFSETS[neighborIndex].length; offset++)
                    {
                    	int rowOffset = BLOCK_NEIGHBORGROUPOFFSETS[neighborIndex][offset][0];
                    	int colOffset = BLOCK_NEIGHBORGROUPOFFSETS[neighborIndex][offset][1];

                    	int row2 = y + rowOffset;
                        int col2 = x + colOffset;
                        // Neighbours outside the grid are skipped, so blocks near a corner average
                        // over fewer cells.
                        if (row2 >= 0 && row2 < blockGridSizeY &&
                            col2 >= 0 && col2 < blockGridSizeX)
                        {
                            total += (blockInfos[row2][col2][0] & 0xff);
                            ++count;

                            int min2 = block8UMins[row2][col2] & 0xff;
                            int max2 = block8UMaxs[row2][col2] & 0xff;

                            if (min2 < min)
                            {
                            	min = min2;
                            }
                            if (max2 > max)
                            {
                            	max = max2;
                            }
                        }
                    }

                    // Contrast is checked after each full ring, not after each block; the first
                    // ring that reaches it fixes the decision and ends the search.
                    if (max - min >= MIN_DYNAMIC_RANGE)
                    {
                        // A block darker than the neighbourhood mean is filled black and a
                        // brighter one white. If it equals the mean it keeps the threshold label
                        // and goes on to the global check below.
                        total /= count;
                        if (cur < total)
                        {
                            blockInfos[y][x][1] = BLOCK_SHOULD_BE_BLACK;
                        }
                        else if (cur > total)
                        {
                            blockInfos[y][x][1] = BLOCK_SHOULD_BE_WHITE;
                        }

                        break;
                    }
                }

                // A block is still unlabelled if no ring gave enough contrast or it matched its
                // neighbourhood mean. It is then judged against the global average, and a block
                // equal to that too is thresholded pixel by pixel.
                if (blockInfos[y][x][1] == BLOCK_SHOULD_APPLY_THRESHOLD)
                {
                    if (cur < globalAverage)
                    {
                    	blockInfos[y][x][1] = BLOCK_SHOULD_BE_BLACK;
                    }
                    else if (cur > globalAverage)
                    {
                    	blockInfos[y][x][1] = BLOCK_SHOULD_BE_WHITE;
                    }
                }
            }
        }
        
        return blockInfos;
	}
	
	private static void binarizeBlocks(byte[] data, int width, int height, byte[][][] blockInfos, boolean useNeighborFourWay, ThreadPoolExecutor executor)
	{
	    // Only the row count is needed here to split the work; each task derives the column count
	    // itself.
	    final int blockGridSizeY = (height + BLOCK_SIZE - 1) / BLOCK_SIZE;

        CountDownLatch doneSignal = null;
        if (executor != null)
        {
            final int coreCount = executor.getCorePoolSize();
            // Same split as in calculateBlockInfos: equal shares of block rows, with the remainder
            // going to the last task.
            final int startRowIncrement = blockGridSizeY / coreCount;
	        doneSignal = new CountDownLatch(coreCount);
	        int startRow = 0;
	        int endRow = startRowIncrement;
	        for (int i = 0; i < coreCount; ++i)
	        {
	            if (i == coreCount - 1)
	            	endRow = blockGridSizeY;

	            executor.execute(new BinarizeBlockTask(
                    data, width, height,
	                blockInfos, useNeighborFourWay, startRow, endRow, doneSignal));
	            
	            startRow += startRowIncrement;
	            endRow += startRowIncrement;
            }
        }
        else
        {
        	new BinarizeBlockTask(
                data, width, height,
                blockInfos, useNeighborFourWay, 0, blockGridSizeY, null).run();
        }

        if (doneSignal != null)
        {
        	// Returns only after all tasks are done, so the bitmap is fully binarized when
        	// binarize returns.
        	ThreadWaker.awaitUninterruptibly(doneSignal);
        }
    }

    /**
     * Gathers statistics for the block rows in [startRow, endRow). Each instance writes only its
     * own rows of the shared grids and its own slot of the luminance array, and counts the latch
     * down when finished if one is given.
     */
    private static class CalculateBlockInfosTask implements Runnable
    {
    	private byte[] m_luminances;
        private int m_width;
        private int m_height;
        private byte[][][] m_blockInfos;
        private byte[][] m_dynamicRanges;
        private byte[][] m_maxs;
        private byte[][] m_mins;
        private int[] m_globalLuminance;
        private int m_globalLuminanceIndex;
        private int m_startRow;
        private int m_endRow;
        private CountDownLatch m_doneSignal;

        CalculateBlockInfosTask(
            byte[] luminances, int width, int height,
            byte[][][] blockInfos, byte[][] dynamicRanges, byte[][] maxs, byte[][] mins,
            int[] globalLuminance, int globalLuminanceIndex,
            int startRow, int endRow, CountDownLatch doneSignal)
        {
            m_luminances = luminances;
            m_width = width;
            m_height = height;
            m_blockInfos = blockInfos;
            m_dynamicRanges = dynamicRanges;
            m_maxs = maxs;
            m_mins = mins;
            m_globalLuminance = globalLuminance;
            m_globalLuminanceIndex = globalLuminanceIndex;
            m_startRow = startRow;
            m_endRow = endRow;
            m_doneSignal = doneSignal;
        }

        @Override
        public void run()
        {
            int blockGridSizeX = (m_width + BLOCK_SIZE - 1) / BLOCK_SIZE;
            // A block starting at or before these offsets fits entirely; later ones are trimmed to
            // the remainder. With height 100, the block at row 96 is past 84 and gets height 100 %
            // 16 = 4. When the size is a multiple of 16 no block passes the offset, so a remainder
            // of zero is never used.
            final int offsetX = m_width - BLOCK_SIZE;
            final int offsetY = m_height - BLOCK_SIZE;

            int totalLuminance = 0;
            for (int y = m_startRow; y < m_endRow; ++y)
            {
                final int blockY = y * BLOCK_SIZE;
                final int blockHeight = blockY <= offsetY ? BLOCK_SIZE : m_height % BLOCK_SIZE;
                for (int x = 0; x < blockGridSizeX; ++x)
                {
                    final int blockX = x * BLOCK_SIZE;
                    final int blockWidth = blockX <= offsetX ? BLOCK_SIZE : m_width % BLOCK_SIZE;

                    // Index of the block's top-left pixel in the packed array, whose row stride is
                    // the image width.
                    final int xyBase = m_width * blockY + blockX;

                    int min = 255;
                    int max = 0;
                    int sum = 0;
                    int startIndex = xyBase;
                    for (int i = 0; i < blockHeight; ++i)
                    {
                    	int index = startIndex;
                        for (int j = 0; j < blockWidth; ++j)
                        {
                            // Clearing bit 0 keeps an earlier binarization flag from shifting the
                            // statistics.
                            int operand = (m_luminances[index] & 0xfe);
                            if (operand < min)
                            {
                            	min = operand;
                            }
                            if (operand > max)
                            {
                            	max = operand;
                            }
                            sum += operand;
                            totalLuminance += operand;
                            index += 1;
                        }

                        startIndex += m_width;
                    }
                    
                    // The mean is taken over the block's real pixel count, so trimmed edge blocks
                    // are not biased toward dark.
                    m_blockInfos[y][x][0] = (byte)(sum / (blockWidth * blockHeight));
                    // Max and min lie in 0..254, so the range fits in an unsigned byte.
                    m_dynamicRanges[y][x] = (byte)(max - min);
                    m_maxs[y][x] = (byte)(max);
                    m_mins[y][x] = (byte)(min);
                }
            }
            
            m_globalLuminance[m_globalLuminanceIndex] = totalLuminance;

            if (m_doneSignal != null)
            {
            	m_doneSignal.countDown();
            }
        }
    }

    /**
     * Writes bit 0 for every pixel of the block rows in [startRow, endRow), with 1 marking black
     * and 0 white to match HybridBitmap.get. Every read of a neighbouring pixel masks with 0xfe,
     * so flags already written by this or another task in adjacent blocks do not change any
     * result.
     */
    private static class BinarizeBlockTask implements Runnable
    {
        private byte[] m_data;
        private int m_width;
        private int m_height;
        private byte[][][] m_blockInfos;
        private boolean m_fourWaySharpening;
        private int m_startRow;
        private int m_endRow;
        private CountDownLatch m_doneSignal;

        BinarizeBlockTask(byte[] data, int width, int height, byte[][][] blockInfos, boolean fourWaySharpening, int startRow, int endRow, CountDownLatch doneSignal)
        {
            m_data = data;
            m_width = width;
            m_height = height;
            m_blockInfos = blockInfos;
            m_fourWaySharpening = fourWaySharpening;
            m_startRow = startRow;
            m_endRow = endRow;
            m_doneSignal = doneSignal;
        }

        @Override
        public void run()
        {
            final int blockGridSizeX = (m_width + BLOCK_SIZE - 1) / BLOCK_SIZE;
            final int blockGridSizeY = (m_height + BLOCK_SIZE - 1) / BLOCK_SIZE;
            final int offsetX = m_width - BLOCK_SIZE;
            final int offsetY = m_height - BLOCK_SIZE;

            for (int y = m_startRow; y < m_endRow; ++y)
            {
                final int blockY = y * BLOCK_SIZE;
                final int blockHeight = blockY <= offsetY ? BLOCK_SIZE : m_height % BLOCK_SIZE;
                for (int x = 0; x < blockGridSizeX; ++x)
                {
                    final int blockX = x * BLOCK_SIZE;
                    final int blockWidth = blockX <= offsetX ? BLOCK_SIZE : m_width % BLOCK_SIZE;

                    final int xyBase = m_width * blockY + blockX;

                    // The label decides the path; with a single-block image, the threshold path's
                    // neighbourhood is the block itself.
                    switch (m_blockInfos[y][x][1])
                    {
                        case BLOCK_SHOULD_BE_WHITE:
                            {
                                int rowBase = xyBase;
                                for (int i = 0; i < blockHeight; ++i)
                                {
                                	int pixelIndex = rowBase;
                                    for (int j = 0; j < blockWidth; ++j)
                                    {
                                    	// White block: clear the flag and leave the luminance bits
                                    	// as they are.
                                    	m_data[pixelIndex] &= 0xfe;
                                    	++pixelIndex;
                                    }
                                    rowBase += m_width;
                                }
                            }
                            break;
                        case BLOCK_SHOULD_BE_BLACK:
                            {
                                int rowBase = xyBase;
                                for (int i = 0; i < blockHeight; ++i)
                                {
                                	int pixelIndex = rowBase;
                                    for (int j = 0; j < blockWidth; ++j)
                                    {
                                    	// Black block: set the flag.
                                    	m_data[pixelIndex] |= 0x01;
                                    	++pixelIndex;
                                    }
                                    rowBase += m_width;
                                }
                            }
                            break;
                        case BLOCK_SHOULD_APPLY_THRESHOLD:
                            {
                            	// The threshold is the plain mean of the block means in the 3x3
                            	// block neighbourhood, clipped to the grid. In a grid at least two
                            	// blocks wide and tall, a corner block averages 4 means and an
                            	// edge block 6.
                            	int sum = 0;
                            	int sumIndex = 0;
                            	for (int i = -1; i <= 1; i++)
                            	{
                            		int y2 = y + i;
                            		if (y2 < 0 || y2 >= blockGridSizeY)
                            		{
                            			continue;
                            		}

                            		for (int j = -1; j <= 1; j++)
                            		{
                            			int x2 = x + j;
                            			if (x2 < 0 || x2 >= blockGridSizeX)
                            			{
                            				continue;
                            			}

                            			sum += (m_blockInfos[y2][x2][0] & 0xff);
                            			sumIndex += 1;
                            		}
                            	}

                            	int threshold = sum / sumIndex;

                            	if (m_fourWaySharpening)
                            	{
	                            	// Pixels on the image border have no full neighborhood and get a plain threshold.
	                            	boolean needsConv4L = (x == 0);
	                            	boolean needsConv4R = (x == blockGridSizeX - 1);
	                            	boolean needsConv4T = (y == 0);
	                            	boolean needsConv4B = (y == blockGridSizeY - 1);

	                            	int rowBase = xyBase;
	                                for (int i = 0; i < blockHeight; ++i)
	                                {
	                                	int pixelIndex = rowBase;

	                                	// The image's top and bottom rows lack an upper or lower
	                                	// neighbour, so they are compared with the threshold
	                                	// directly, and a value equal to it counts as black.
	                                	if ((needsConv4T && i == 0) ||
	                                		(needsConv4B && i == blockHeight - 1))
	                                	{
	                                		for (int j = 0; j < blockWidth; ++j)
	                                		{
	                                			int value = (m_data[pixelIndex] & 0xfe);
	                                			if (value <= threshold)
	                                			{
	                                				value |= 0x01;
	                                			}
	                                			m_data[pixelIndex] = (byte)value;
	                                			++pixelIndex;
	                                		}
	                                	}
	                                	else
	                                	{
	                                		for (int j = 0; j < blockWidth; ++j)
	                                		{
	                                			// The same applies to the image's leftmost and
	                                			// rightmost columns.
	                                			if ((needsConv4L && j == 0) ||
	                                				(needsConv4R && j == blockWidth - 1))
	                                			{
	                                				int value = (m_data[pixelIndex] & 0xfe);
	                                				if (value <= threshold)
	                                				{
	                                					value |= 0x01;
	                                				}
	                                				m_data[pixelIndex] = (byte)value;
	                                				++pixelIndex;
	                                				continue;
	                                			}

	                                			// Sharpening kernel with centre 8, left and right
	                                			// -2, and up and down -1. The weights total 2, so
	                                			// halving leaves a flat area unchanged: for value
	                                			// 100 everywhere, (800 - 400 - 200) / 2 = 100. Edges
	                                			// are exaggerated and the result may be negative,
	                                			// which counts as black.
	                                			sum = (8 * (m_data[pixelIndex] & 0xfe)) -
		                                				(2 * ((m_data[pixelIndex - 1] & 0xfe) + (m_data[pixelIndex + 1] & 0xfe))) -
		                                				(m_data[pixelIndex - m_width] & 0xfe) -
		                                				(m_data[pixelIndex + m_width] & 0xfe);

	                                			// Unlike the border path, this sets or clears the
	                                			// flag without rewriting the luminance bits.
	                                			if (sum / 2 <= threshold)
	                                			{
	                                				m_data[pixelIndex] |= 0x01;
	                                			}
	                                			else
	                                			{
	                                				m_data[pixelIndex] &= 0xfe;
	                                			}

	                                			++pixelIndex;
	                                		}
	                                	}

	                                	rowBase += m_width;
	                                }
	                            }
	                            else
	                            {
	                            	// Only horizontal neighbours are used here, so just the
	                            	// image's left and right columns need the plain threshold.
	                            	boolean needsConv3L = (x == 0);
	                            	boolean needsConv3R = (x == blockGridSizeX - 1);

	                            	int rowBase = xyBase;
	                                for (int i = 0; i < blockHeight; ++i)
	                                {
	                                	int pixelIndex = rowBase;

	                                	for (int j = 0; j < blockWidth; ++j)
	                                	{
                                			if ((needsConv3L && j == 0) ||
                                				(needsConv3R && j == blockWidth - 1))
                                			{
                                				int value = (m_data[pixelIndex] & 0xfe);
                                				if (value <= threshold)
                                				{
                                					value |= 0x01;
                                				}
                                				m_data[pixelIndex] = (byte)value;
                                				++pixelIndex;
                                				continue;
                                			}

                                			// The centre weight of 8 minus one each for left and
                                			// right totals 6, so dividing by 6 maps a flat value
                                			// of 100 back to (800 - 200) / 6 = 100.
                                			sum = (8 * (m_data[pixelIndex] & 0xfe)) -
	                                			(m_data[pixelIndex - 1] & 0xfe) -
	                                			(m_data[pixelIndex + 1] & 0xfe);

                                			if (sum / 6 <= threshold)
                                			{
                                				m_data[pixelIndex] |= 0x01;
                                			}
                                			else
                                			{
                                				m_data[pixelIndex] &= 0xfe;
                                			}

                                			++pixelIndex;
	                                	}

	                                	rowBase += m_width;
	                                }
                            	}
                            }
                            break;
                    }
                }
            }

            // The latch is counted down only after all rows are written, which is what lets
            // binarizeBlocks return a finished bitmap.
            if (m_doneSignal != null)
            {
            	m_doneSignal.countDown();
            }
        }
    }
}
