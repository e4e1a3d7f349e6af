/*
 * Describes a crop of an 8-bit luminance plane by its full size, crop offset and crop size, plus
 * an orientation value that this class only stores. getBitmap renders the crop as an opaque grey
 * Android bitmap. reverseRotation90 replaces the plane with the crop turned 90 degrees clockwise,
 * after which the crop covers the whole new array.
 */
package com.nortedor.barcode.common;

import android.graphics.Bitmap;

public class TfPlanarYUVLuminanceSource
{
	public byte [] YuvData;
	public int DataWidth;
	public int DataHeight;
    public int Left;
    public int Top;
	public int Width;
	public int Height;
	public int Orientation;

	public TfPlanarYUVLuminanceSource(byte [] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height, int orientation)
	{
		YuvData = yuvData;
		DataWidth = dataWidth;
		DataHeight = dataHeight;
        Left = left;
        Top = top;
		Width = width;
		Height = height;
		Orientation = orientation;
	}

	public Bitmap getBitmap()
	{
        int width = Width;
        int height = Height;
        byte[] yuv = YuvData;

        int data;
        int[] pixels = new int[Width * Height];
        int pixel = 0;

        // offset points at the start of each crop row in the full plane and steps by the full
        // width.
        for (int y = 0, offset = Top * DataWidth + Left; y < height; y++, offset += DataWidth)
        {
            for (int x = 0; x < width; x++)
            {
                data = yuv[offset + x] & 0xff;
                // Bitmap pixels are encoded as ARGB
                pixels[pixel++] = 0xFF000000 | (data << 16) | (data << 8) | data;
            }
        }

        // The stride equals width because pixels is packed.
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
	}

	public void reverseRotation90()
	{
		int i = 0;
    	byte [] yuv = YuvData;
    	byte[] transposedYuv = new byte[Width * Height];
    	// k starts at the crop's bottom-left pixel. Each output row walks one crop column upward,
    	// then k jumps back to the bottom row one column to the right. For crop rows "a b c" and
    	// "d e f", the output rows are "d a", "e b" and "f c".
    	for (int y = 0, k = (Top + Height - 1) * DataWidth + Left; y < Width; y++, k = k + Height * DataWidth + 1)
    	{
    		for (int x = 0; x < Height; x++, k -= DataWidth)
    		{
    			transposedYuv[i++] = yuv[k];
    		}
    	}
    	YuvData = transposedYuv;

    	int width = Width;
    	int height = Height;
    	
    	// The dimensions swap, and DataWidth equals the new Width, so the array is packed and the
    	// crop starts at the origin.
    	DataWidth = height;
    	DataHeight = width;
    	Left = 0;
    	Top = 0;
    	Width = height;
    	Height = width;
	}
}
