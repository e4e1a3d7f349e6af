/*
 * Holds a decoded barcode's text, raw bytes, points and format, plus metadata keyed by
 * ResultMetadataType that callers attach after construction.
 */
package app.barcode;

import java.util.EnumMap;
import java.util.Map;

/**
 * <p>Encapsulates the result of scanning a barcode.</p>
 */
public final class ScanResult {

  public final String text;
  public final byte[] rawBytes;
  public ResultPoint[] resultPoints;
  public final BarcodeFormat format;
  /**
   * Stays null until the first putMetadata call, so readers must check for null.
   */
  public Map<ResultMetadataType,Object> resultMetadata;

  public ScanResult(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
    System.currentTimeMillis();
    this.text = text;
    this.rawBytes = rawBytes;
    this.resultPoints = resultPoints;
    this.format = format;
    this.resultMetadata = null;
  }

  public final void putMetadata(ResultMetadataType type, Object value) {
    // Map created lazily; an EnumMap keeps entries in enum declaration order.
    if (resultMetadata == null) {
      resultMetadata = new EnumMap<>(ResultMetadataType.class);
    }
    resultMetadata.put(type, value);
  }

  @Override
  public final String toString() {
    return text;
  }
}
