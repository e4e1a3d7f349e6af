/*
 * Holds a detected bitmap together with the points found in it; both are set once at construction
 * and the getters return the same references unchanged.
 */
package com.nortedor.barcode.pdf417.detector;

import com.nortedor.barcode.common.HBPoint;
import com.nortedor.barcode.common.HybridBitmap;

public class HBDetectorResult {

  private HybridBitmap m_hbitmap;
  private HBPoint[] m_points;

  public HybridBitmap getHBitmap() {
    return m_hbitmap;
  }

  public HBPoint[] getPoints() {
    return m_points;
  }

  public HBDetectorResult(HybridBitmap image, HBPoint[] points) {
    m_hbitmap = image;
    m_points = points;
  }
}
