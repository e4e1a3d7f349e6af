package app.barcode.finder;

import com.google.zxing.ResultPoint;

/**
 * Equality and hash use only index, so infos with different coordinates or counts but the same
 * index are equal.
 */
public final class FinderPatternInfo {

   public final int index;

   public final int[] counts;

   public final ResultPoint[] points;
   
   public FinderPatternInfo(final int pointIndex,
                     final int leftX_Counter, 
                     final int rightX_Counter, 
                     final int y_Counter,
                     final int[] counts_) {
      this.index = pointIndex;
      final float[] coordinates = new float[] { (float)leftX_Counter , (float)y_Counter };
      final float[] xyCoordinates = new float[] { (float)rightX_Counter , (float)y_Counter };
      // The array is stored as given, not copied; later changes the caller makes show through
      // counts.
      this.counts = counts_;
      // Both points share y_Counter; the first takes leftX_Counter and the second rightX_Counter.
      this.points = new ResultPoint[]{ 
         new ResultPoint(coordinates[0] , (coordinates[1])), 
         new ResultPoint(xyCoordinates[0], (xyCoordinates[1]))
      };
   }

   /** Checks the equality of the {@code this} FinderPatternInfo object and object passed as an argument.
     * <p>See details: {@link java.lang.Object#equals(Object)}. */
   @Override
   public final boolean equals(final Object that) {
      return (that instanceof FinderPatternInfo) && (this.index == ((FinderPatternInfo)that).index);
   }

   /** Returns a hash code for {@code this} object.
     * <p>See details: {@link java.lang.Object#hashCode()}. */
   @Override
   public final int hashCode() { 
      return this.index;
   }
}
