package app.barcode.common;

/**
 * A packed 8-bit grey image, width bytes per row. Once thresholded, bit 0 of each pixel is the
 * binary result (set for dark) and bits 1-7 keep the luminance.
 */
public final class GrayBitmap {
    public byte[] pixels;
    public int width;
    public int height;
}
