package app.barcode;

import compat.TextUtil;

/**
 * Image data with a crop rectangle; hands out the bytes inside the rectangle or single rows of it.
 */
public final class CroppedImageData {

  public final byte[] data;
  public final int dataWidth;
  public final int dataHeight;
  public final int left;
  public final int top;
  public final int width;
  public final int height;

  /**
   * @param data Image data, laid out according to {@code dataWidth}
   * @param dataWidth Row width of image data in pixels
   * @param dataHeight Height of image data in pixels
   * @param left Left position of the crop rectangle
   * @param top Top position of the crop rectangle
   * @param width Width of the crop rectangle
   * @param height Height of the crop rectangle
   */
  public CroppedImageData(byte[] data, int dataWidth, int dataHeight,
                          int left, int top, int width, int height) {
    this.width = width;
    this.height = height;
    // The rectangle must end inside the image: left + width <= dataWidth and top + height <=
    // dataHeight. For example, left 10 and width 100 need a dataWidth of at least 110.
    if (left + width > dataWidth || top + height > dataHeight) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }
    this.data = data;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.left = left;
    this.top = top;
  }

  /**
   * @return the bytes inside the crop rectangle
   */
  public final byte[] getCroppedData() {
    int dataWidth = this.dataWidth;
    byte[] inputData = this.data;
    int width = this.width;
    int height = this.height;
    // If width and height match the image, the backing array itself is returned, not a copy, so
    // writes to it change this image.
    if (width == dataWidth && height == dataHeight) {
      return inputData;
    }
    int outputPos = 0;
    // This is the index of the crop's top-left pixel; top 2, left 3 and dataWidth 10 give 23.
    int inputPos = top * dataWidth + left;
    byte[] outputData = new byte[width * height];
    // Full-width rows are contiguous, so the whole block is copied in one call.
    if (width == dataWidth) {
      System.arraycopy(inputData, inputPos, outputData, outputPos, outputData.length);
      return outputData;
    }

    // Otherwise rows are copied one at a time, stepping dataWidth in the source and width in the
    // output.
    for (int y = 0; y < height; y++) {
      System.arraycopy(inputData, inputPos, outputData, outputPos, width);
      inputPos += dataWidth;
      outputPos += width;
    }
    return outputData;
  }

  /**
   * @param y The row to fetch, which must be in [0,height)
   * @param row An optional preallocated array. If null or too small, it will be ignored.
   *            Always use the returned object, and ignore the .length of the array.
   * @return An array containing the requested row
   */
  public final byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= this.height) {
      throw new IllegalArgumentException(TextUtil.concat(y, "Requested row is outside the image: "));
    }
    int width = this.width;
    // A longer caller buffer is reused, and only its first width bytes are filled.
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    // This is the source offset of row y; y 1, top 2, dataWidth 10 and left 3 give 33.
    System.arraycopy(data, (y + this.top) * dataWidth + this.left, row, 0, width);
    return row;
  }

  @Override
  public final String toString() {
    byte[] row = new byte[this.width];
    // The capacity is one character per pixel plus a newline per row.
    StringBuilder result = new StringBuilder((this.width + 1) * this.height);
    for (int y = 0; y < this.height; y++) {
      row = getRow(y, row);
      for (int x = 0; x < this.width; x++) {
        // Masking reads the signed byte as 0..255, and darker pixels map to denser characters.
        int pixel = row[x] & 0xff;
        char out = pixel < 64 ? '#' :
            pixel < 128 ? '+' :
            pixel < 192 ? '.' :
            ' ';
        result.append(out);
      }
      result.append('\n');
    }
    return result.toString();
  }

}
