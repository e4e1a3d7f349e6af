package app.barcode;

/**
 * A point in an image containing a barcode.
 */
public class ResultPoint {

  public final float posX;
  public final float posY;

  public ResultPoint(float x, float y) {
    this.posX = x;
    this.posY = y;
  }

  /**
   * Euclidean distance between two points.
   * @param pattern1 The first point.
   * @param pattern2 The second point.
   * @return The distance between the two points.
   */
  public static float distance(ResultPoint pattern1, ResultPoint pattern2) {
    float diffX = pattern1.posX - pattern2.posX;
    float diffY = pattern1.posY - pattern2.posY;
    // Differences are squared in float and the root is taken in double, then cast back; (0,0) to
    // (3,4) gives 5.
    return (float) Math.sqrt((diffX * diffX) + (diffY * diffY));
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof ResultPoint) {
      ResultPoint otherPoint = (ResultPoint) other;
      return this.posX == otherPoint.posX && this.posY == otherPoint.posY;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The x bits are weighted by 31, so (x,y) and (y,x) usually hash differently.
    return 31 * Float.floatToIntBits(posX) +  Float.floatToIntBits(posY);
  }

  @Override
  public final String toString() {
    return "(" + posX + ',' + posY + ')';
  }
}
