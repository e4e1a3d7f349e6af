/*
 * Resamples the luminance plane of a source so that the skewed quadrilateral given by the first
 * four detector points becomes an upright rectangle with a 16-pixel margin on every side. unskew
 * measures the edges, sizes the output, moves the corners into 16.16 fixed point and works out
 * per-row steps along the left edge (P0 to P1) and the right edge (P2 to P3). UnskewTask then
 * walks each output row between the two edges and fills it by bilinear interpolation. Row ranges
 * may be spread over a thread pool, each task writing its own rows of one shared array, and unskew
 * waits for all of them before swapping the new buffer and geometry into the source.
 */
package com.nortedor.barcode.common;

import com.nortedor.barcode.pdf417.detector.HBDetectorResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

public class Transform
{
	/**
	 * Returns false and leaves the source unchanged when an input is null, fewer than four points
	 * exist, the output would be too large or the wait is interrupted; otherwise it rewrites the
	 * source in place and returns true.
	 */
	public static boolean unskew(TfPlanarYUVLuminanceSource source, HBDetectorResult detectorResult, ThreadPoolExecutor threadPool)
	{
		if (source == null || detectorResult == null)
		{
            return false;
		}

		HBPoint[] imagePoints = detectorResult.getPoints();

		if (imagePoints == null || imagePoints.length < 4)
		{
            return false;
		}

		HBPoint P0 = imagePoints[0];
		HBPoint P1 = imagePoints[1];
		HBPoint P2 = imagePoints[2];
		HBPoint P3 = imagePoints[3];

        if (P0 == null || P2 == null || P1 == null || P3 == null) 
		{
            return false;
		}

        byte[] image = source.YuvData;
        int srcDataWidth = source.DataWidth;
        int srcWidth = source.Width;
        int srcHeight = source.Height;
        
        int P0P2 = distance(P0, P2);
        int P1P3 = distance(P1, P3);
        int P0P1 = distance(P0, P1);
        int P2P3 = distance(P2, P3);

        // Each output side takes the longer of its two opposite edges, so neither side is shrunk.
        int width = Math.max(P0P2, P1P3);
        int height = Math.max(P0P1, P2P3);

        // Rejects outputs of 2.25 times the visible source area or more; a 640x480 source allows
        // products below 691200.
        if (width * height >= srcWidth * srcHeight * 9 / 4)
		{
			return false;
		}
		
		// Estimate how many start pattern widths fit across the code
        int moduleCount = 0;
        // Points 4 and 6 are read only when at least eight points exist; the division rounds to
        // nearest, so P0P2 340 with an average of 34 gives (340+17)/34 = 10.
        if (imagePoints.length >= 8)
        {
        	HBPoint P4 = imagePoints[4];
        	HBPoint P6 = imagePoints[6];
        	
        	int StartTermWidth = distance(P0, P4);
        	int EndTermWidth = distance(P6, P2);
        	int AvgTermWidth = (StartTermWidth + EndTermWidth) / 2;
        	if (AvgTermWidth > 0)
        	{
                moduleCount = (P0P2 + AvgTermWidth / 2) / AvgTermWidth;
        	}
        }
        
        // When fewer than three units of moduleCount*17+1 fit after rounding up, width becomes
        // that whole multiple and height is scaled by the same factor; 10 modules give 171, width
        // 340 gives ratioCount 2, so width becomes 342.
        if (moduleCount > 0)
        {
        	int CodeRatio = moduleCount * 17 + 1;
        	
    		int ratioCount = (width + CodeRatio - 1) / CodeRatio;
    		
    		if (ratioCount < 3)
    		{
    			int modifiedWidth = ratioCount * CodeRatio;
    			height = height * modifiedWidth / width;
    			width = modifiedWidth;
    		}
        }
        
        
        // 16 fractional bits are used, and the same value is reused as the margin in pixels on
        // each side; half is 0.5 in this format.
        int decimalBits = 16;
        int half = (1 << (decimalBits - 1));
        
        int P0x = P0.getX() << decimalBits;
        int P0y = P0.getY() << decimalBits;
        int P1x = P1.getX() << decimalBits;
        int P1y = P1.getY() << decimalBits;
        int P2x = P2.getX() << decimalBits;
        int P2y = P2.getY() << decimalBits;
        int P3x = P3.getX() << decimalBits;
        int P3y = P3.getY() << decimalBits;
        
        int P0P1x = P1x - P0x;
        int P0P1y = P1y - P0y;
        int P2P3x = P3x - P2x;
        int P2P3y = P3y - P2y;
        
        // Steps use the height without margins, so stepping height rows runs from P0 to P1 and
        // from P2 to P3.
        int incLeftX = P0P1x / height;
        int incLeftY = P0P1y / height;
        int incRightX = P2P3x / height;
        int incRightY = P2P3y / height;
        
        height += decimalBits * 2;
        
        // Starting points move back 16 steps along their edges so the 16 margin rows added above
        // are sampled before P0 and P2.
        int startLeftX = P0x + half - incLeftX * decimalBits;
        int startLeftY = P0y + half - incLeftY * decimalBits;
        int startRightX = P2x + half - incRightX * decimalBits;
        int startRightY = P2y + half - incRightY * decimalBits;

        int modifiedWidth = width + decimalBits * 2;
        byte[] modifiedImage = new byte[modifiedWidth * height];

        if (threadPool != null)
        {
	        // Rows are split evenly by core pool size, with the last task taking the remainder;
	        // 100 rows on 3 threads give 0–33, 33–66 and 66–100.
	        int threadCount = threadPool.getCorePoolSize();
	        int rowStep = height / threadCount;
	        int currentRow = 0;
	        CountDownLatch signal = new CountDownLatch(threadCount);

	        for (int t = 0; t < threadCount; t++)
	        {
	            int startRow = currentRow;
	            int endRow = t == threadCount - 1 ? height : currentRow + rowStep;
	            currentRow += rowStep;
	
	            UnskewTask ut = new UnskewTask(image, srcDataWidth, srcWidth, srcHeight, modifiedImage, modifiedWidth, width, decimalBits,
	                    startLeftX, startLeftY, startRightX, startRightY, incLeftX, incLeftY, incRightX, incRightY, startRow, endRow,
	                    signal);
	            threadPool.execute(ut);
	        }
	        try
	        {
	            // The buffer must be complete before it replaces the source data, so this blocks
	            // until every task has counted down; on interrupt the flag is restored and the
	            // source is untouched.
	            signal.await();
	        }
	        catch (InterruptedException e)
	        {
	            Thread.currentThread().interrupt();
	            return false;
	        }
        }
        else
        {
            UnskewTask ut = new UnskewTask(image, srcDataWidth, srcWidth, srcHeight, modifiedImage, modifiedWidth, width, decimalBits,
                    startLeftX, startLeftY, startRightX, startRightY, incLeftX, incLeftY, incRightX, incRightY, 0, height,
                    null);
            ut.run();
        }

        // The new buffer is tightly packed, so data width equals width and the crop origin resets
        // to 0,0.
        source.YuvData = modifiedImage;
        source.DataWidth = modifiedWidth;
        source.DataHeight = height;
        source.Left = 0;
        source.Top = 0;
        source.Width = modifiedWidth;
        source.Height = height;
        
		return true;
	}

    /**
     * Euclidean length, as SquareRoot.accurateSqrt returns it for the integer squared length.
     */
    private static int distance(HBPoint A, HBPoint B)
    {
        int diffx = Math.abs(A.getX() - B.getX());
        int diffy = Math.abs(A.getY() - B.getY());
        
        return SquareRoot.accurateSqrt(diffx * diffx + diffy * diffy);
    }

    private static class UnskewTask implements Runnable
    {
        private byte[] m_src;
        private int m_srcDataWidth;
        private int m_srcWidth;
        private int m_srcHeight;

        private byte[] m_dst;
        private int m_dstWidth;
        private int m_width;
        private int m_marginWidth;
        
        private int m_startLeftX;
        private int m_startLeftY;
        private int m_startRightX;
        private int m_startRightY;
        
        private int m_incLeftX;
        private int m_incLeftY;
        private int m_incRightX;
        private int m_incRightY;

        private int m_startRow;
        private int m_endRow;

        private CountDownLatch m_doneSignal;

        UnskewTask(byte[] src, int srcDataWidth, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int width, int marginWidth,
                int startLeftX, int startLeftY, int startRightX, int startRightY, int incLeftX, int incLeftY, int incRightX, int incRightY,
                int startRow, int endRow, CountDownLatch done)
        {
            m_src = src;
            m_srcDataWidth = srcDataWidth;
            m_srcWidth = srcWidth;
            m_srcHeight = srcHeight;
            
            m_dst = dst;
            m_dstWidth = dstWidth;
            m_width = width;
            m_marginWidth = marginWidth;
            
            m_startLeftX = startLeftX;
            m_startLeftY = startLeftY;
            m_startRightX = startRightX;
            m_startRightY = startRightY;
            
            m_incLeftX = incLeftX;
            m_incLeftY = incLeftY;
            m_incRightX = incRightX;
            m_incRightY = incRightY;
            
            m_startRow = startRow;
            m_endRow = endRow;
            
            m_doneSignal = done;
        }

        @Override
        public void run()
        {
        	// Multiplying by the first row gives the same integers as adding the step row by row,
        	// so a split run matches the single-thread result.
        	int startLeftX = m_startLeftX + m_incLeftX * m_startRow;
        	int startLeftY = m_startLeftY + m_incLeftY * m_startRow;
        	int startRightX = m_startRightX + m_incRightX * m_startRow;
        	int startRightY = m_startRightY + m_incRightY * m_startRow;
        	
            int dstOffsetY = m_startRow * m_dstWidth;
            
            for (int y = m_startRow; y < m_endRow; y++ )
            {
            	// Per-column step spreads the vector from left edge to right edge over the width
            	// without margins; the start moves back marginWidth steps to cover the left
            	// margin.
            	int incX = (startRightX - startLeftX) / m_width;
            	int incY = (startRightY - startLeftY) / m_width;
            	
            	int offsetX = startLeftX + 32768 - incX * m_marginWidth;
            	int offsetY = startLeftY + 32768 - incY * m_marginWidth;

                for (int x = 0; x < m_dstWidth; x++ )
                {
                	// Sample positions are clamped to the source, and the neighbours are clamped
                	// too, so at the last column or row one pixel is read twice.
                	int originLeftX = offsetX >> 16;
                	originLeftX = originLeftX < 0 ? 0 : (originLeftX >= m_srcWidth ? m_srcWidth - 1 : originLeftX);
                	
                	int originRightX = originLeftX + 1 >= m_srcWidth ? m_srcWidth - 1 : originLeftX + 1;
                	
                	int originTopY = offsetY >> 16;
                	originTopY = originTopY < 0 ? 0 : (originTopY >= m_srcHeight ? m_srcHeight - 1 : originTopY);

                	int originBottomY = originTopY + 1 >= m_srcHeight ? m_srcHeight - 1 : originTopY + 1;

                	// The mask widens the signed byte to 0..254 and clears its lowest bit.
                	final int bitCount = 0xfe;
                	
                	int topLeftPixel = (m_src[originTopY * m_srcDataWidth + originLeftX] & bitCount);
                	int bottomLeftPixel = (m_src[originBottomY * m_srcDataWidth + originLeftX] & bitCount);
                	int topRightPixel = (m_src[originTopY * m_srcDataWidth + originRightX] & bitCount);
                	int bottomRightPixel = (m_src[originBottomY * m_srcDataWidth + originRightX] & bitCount);

                	final int intDecBitWidth = 8;
                	
                	// The top 8 bits of the fraction give weights 0..255 that pair with 256 minus
                	// themselves, so the four weights sum to 65536.
                	int decWidth = (offsetX & 0xffff) >>> intDecBitWidth;
                	int decHeight = (offsetY & 0xffff) >>> intDecBitWidth;
                	
                	int maxBitValue = 1 << intDecBitWidth;
                	
                	int forNativeWidth = maxBitValue - decWidth;
                	int forNativeHeight = maxBitValue - decHeight;

                	// Adding 32768 before the 16-bit shift rounds; TL 100, TR 200, decWidth 64 and
                	// decHeight 0 give (100*192*256 + 200*64*256 + 32768) >>> 16 = 125.
                	m_dst[dstOffsetY++] = (byte)(((topLeftPixel * forNativeWidth * forNativeHeight + 
                			topRightPixel * decWidth * forNativeHeight + bottomLeftPixel * forNativeWidth * decHeight + 
                			bottomRightPixel * decWidth * decHeight + (1 << (intDecBitWidth * 2 - 1))) >>> (intDecBitWidth * 2)));
                	
                	offsetX += incX;
                	offsetY += incY;
                }
                
                startLeftX += m_incLeftX;
                startLeftY += m_incLeftY;
                startRightX += m_incRightX;
                startRightY += m_incRightY;
            }

            // Only pool tasks carry a latch; the single-threaded path passes null.
            if (m_doneSignal != null)
            {
                m_doneSignal.countDown();
            }
        }
    }
}
