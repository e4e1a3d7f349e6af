/*
 * Holds an 8-bit luminance array with its size, where bit 0 of each byte marks a pixel as black
 * once HBBinarizer has run; the second constructor crops a region out of a wider array.
 */
package com.nortedor.barcode.common;

public class HybridBitmap
{
    public byte[] getData()
    {
        return m_data;
    }

    public int getWidth()
    {
        return m_width;
    }

    public int getHeight()
    {
        return m_height;
    }

    public boolean get(int x, int y)
    {
        // Row-major index with the bitmap width as stride; true means bit 0 is set.
        return (m_data[y * m_width + x] & 0x01) != 0;
    }

    private byte[] m_data;
    private int m_width;
    private int m_height;

    public HybridBitmap(byte[] data, int width, int height)
    {
        m_data = data;
        m_width = width;
        m_height = height;
    }

    public HybridBitmap(byte[] data, int dataWidth, int left, int top, int width, int height)
    {
        // A full-width region at the origin reuses the caller's array, so binarizing later writes
        // into it; any other region is copied one row at a time into a packed array.
        if (dataWidth == width && left == 0 && top == 0)
        {
        	m_data = data;
            m_width = width;
            m_height = height;
        }
        else
        {
        	m_width = width;
            m_height = height;
        	m_data = new byte[m_width * m_height];

            int src = top * dataWidth + left;
            int dest = 0;
            for (int row = 0; row < height; ++row)
            {
            	System.arraycopy(data, src, m_data, dest, width);
            	dest += width;
            	src += dataWidth;
            }
        }
    }
}
