/*
 * Blurs a one-byte-per-pixel image in place with a separable binomial kernel of 2 * radius + 1
 * taps. blur runs a horizontal pass from the strided source into a tightly packed scratch buffer,
 * then a vertical pass from that buffer back into the source. blurVertical runs only the vertical
 * pass and then copies the buffer back row by row. Both passes use the weights from
 * calculateRatios and divide by the weights that fall inside the image, so edges are not darkened.
 */
package com.nortedor.barcode.common;

public class Gauss
{
    public static void blur(byte[] data, int stride, int width, int height, int radius)
    {
        // A null array or a non-positive radius leaves data untouched.
        if (data == null || radius <= 0)
            return;

        final int[] ratios = calculateRatios(radius);
        // The scratch buffer is packed with stride equal to width, so it holds exactly one pass's
        // output.
        final byte[] buffer = new byte[width * height];
        if (radius > 0) {
            performHorizontal(data, stride, buffer, width, width, height, radius, ratios);
            // The vertical pass reads rows above and below the current one, so it reads from the
            // buffer rather than from the data it is overwriting.
            performVertical(buffer, width, data, stride, width, height, radius, ratios);
        }
        else
        {
            performVertical(data, stride, buffer, width, width, height, radius, ratios);
            int bufferIndex = 0;
            for (int y = 0; y < height; ++y)
            {
                int offset = y * stride;
                for (int x = 0; x < width; ++x)
                    data[offset++] = buffer[bufferIndex++];
            }
        }
    }

    public static void blurVertical(byte[] data, int stride, int width, int height, int radius)
    {
        if (data == null || radius <= 0)
            return;

        final int[] ratios = calculateRatios(radius);
        final byte[] buffer = new byte[width * height];

        // Writing to a separate buffer keeps already-blurred rows out of the window of later rows;
        // the loop below then copies the buffer back, honouring the stride.
        performVertical(data, stride, buffer, width, width, height, radius, ratios);
        int bufferIndex = 0;
        for (int y = 0; y < height; ++y)
        {
            int offset = y * stride;
            for (int x = 0; x < width; ++x)
                data[offset++] = buffer[bufferIndex++];
        }
    }

    private static void performHorizontal(byte[] srcData, int srcStride, byte[] desData, int desStride, int width, int height, int radius, int[] ratios)
    {
        // Padding skipped after each row so the indices land on the next row's first pixel; it is
        // zero for a packed array.
        final int desIncrement = desStride - width;
        final int srcIncrement = srcStride - width;

        int desIndex = 0;
        int srcIndex = 0;
        for (int y = 0; y < height; ++y)
        {
            for (int x = 0; x < width; ++x)
            {
                int sumIndex = 0;
                int sum = 0;
                // Taps outside the row are skipped and their weight is left out of sumIndex. With
                // radius 1 at x == 0 only weights 2 and 1 count, so the result is (2*p0 + 1*p1) /
                // 3.
                for (int i = -radius; i <= radius; ++i)
                {
                    final int x2 = x + i;
                    if (x2 >= 0 && x2 < width)
                    {
                        final int ratio = ratios[radius + i];
                        sum += (srcData[srcIndex + i] & 0xff) * ratio;
                        sumIndex += ratio;
                    }
                }

                // Integer division truncates. sumIndex is never zero because the centre tap is
                // always in range and its weight is positive.
                desData[desIndex] = (byte)(sum / sumIndex);
                ++srcIndex;
                ++desIndex;
            }

            desIndex += desIncrement;
            srcIndex += srcIncrement;
        }
    }

    private static void performVertical(byte[] srcData, int srcStride, byte[] desData, int desStride, int width, int height, int radius, int[] ratios)
    {
        final int desIncrement = desStride - width;
        final int srcIncrement = srcStride - width;

        int desIndex = 0;
        int srcIndex = 0;
        for (int y = 0; y < height; ++y)
        {
            for (int x = 0; x < width; ++x)
            {
                int sumIndex = 0;
                int sum = 0;
                for (int i = -radius; i <= radius; ++i)
                {
                    final int y2 = y + i;
                    if (y2 >= 0 && y2 < height)
                    {
                        final int ratio = ratios[radius + i];
                        // i * srcStride moves i rows up or down from the current pixel; the check
                        // on y2 keeps this inside the image.
                        sum += (srcData[i * srcStride + srcIndex] & 0xff) * ratio;
                        sumIndex += ratio;
                    }
                }

                desData[desIndex] = (byte)(sum / sumIndex);
                ++srcIndex;
                ++desIndex;
            }

            desIndex += desIncrement;
            srcIndex += srcIncrement;
        }
    }

    // Builds binomial (Pascal's triangle) weights for a kernel of size 2 * radius + 1.
    private static int[] calculateRatios(int radius)
    {
        final int[] result = new int[radius * 2 + 1];
        result[0] = 1;
        // Each outer iteration advances two rows of Pascal's triangle in the left half, and the
        // loop after it mirrors that half. For radius 2 the half is [1,2] after row 0 and [1,4,6]
        // after row 1, and the mirror gives [1,4,6,4,1], whose weights total 16 = 4^radius.
        for (int row = 0; row < radius; ++row)
        {
            for (int i = row; i > 0; --i)
                result[i] += result[i - 1];
            result[row + 1] = result[row];
            for (int i = row + 1; i > 0; --i)
                result[i] += result[i - 1];
        }
        for (int i = 1; i <= radius; ++i)
            result[radius + i] = result[radius - i];

        return result;
    }
}
