package app.barcode.finder;

import com.google.zxing.oned.OneDReader;

/** Base reader with shared counting helpers for finder pattern matching. */
public abstract class FinderPatternFinder extends OneDReader {

   /** Working arrays for the counting. */
   public final int edgeCounts_[] = new int[4];
   /**
    * Eight counts; each of the two half-window arrays below takes four.
    */
   public final int stateCounts_[] = new int[2*4];

   public final float edgeDistances_[] = new float[4];
   public final float stateDistances_[] = new float[4];

   /** Working arrays, each half the size of {@code stateCounts_}. */
   public final int firstHalfWindow_[] = new int[stateCounts_.length/2];
   public final int secondHalfWindow_[] = new int[stateCounts_.length/2];

   /** Decrements the count whose distance is the smallest. */
   public static void decrementMinimum(final int counts[], final float distances[]) {
      int minimum = 0;
      float minimumDistance = distances[0];
      // Ties keep the lowest index because only a strictly smaller distance moves the choice;
      // distances must be at least as long as counts.
      for (int i=1, _count=counts.length; i < _count; i++) {
         if (distances[i] < minimumDistance) {
            minimum = i;
            minimumDistance = distances[i];
         }
      }
      counts[minimum]--;
   }

   /** Increments the count whose distance is the largest. */
   public static void incrementMaximum(final int counts[], final float distances[]) {
      int maximum = 0;
      float maximumDistance = distances[0];
      // Same scan as decrementMinimum but for strictly larger distances; ties keep the lowest
      // index.
      for (int i=1, _count=counts.length; i < _count; i++) {
         if (distances[i] > maximumDistance) {
            maximum = i;
            maximumDistance = distances[i];
         }
      }
      counts[maximum]++;
   }

   /** Returns true if the specified counts may form a finder pattern, false otherwise.
    *
    * <p>The rules for which the candidate will be checked are:
    * <ul>
    * <li>The first two counts make up between 19/24 and 25/28 of the first four counts;</li>
    * <li>The largest count is less than ten times the smallest one.</li>
    * </ul> */
   public static boolean isFinderRatio(final int stateCounts[]) {

      final int totalModuleSize = stateCounts[0] + stateCounts[1];
      // Only the first four counts enter the ratio; e.g. {8, 8, 2, 2} gives 16/20 = 0.8, which is
      // inside the range. If all four are zero the result is NaN and the check below fails.
      final float ratio = (float) totalModuleSize / (totalModuleSize + stateCounts[2] + stateCounts[3]);

      if (!(ratio >= 0.7916667F && ratio <= 0.89285713F)) {
         return false;
      }
      // Check the spread between the minimum and the maximum
      int moduleSize_ = Integer.MIN_VALUE;
      int moduleSize = Integer.MAX_VALUE;
      for (int counter = 0, _count = stateCounts.length; counter < _count; counter++) {

         final int value = stateCounts[counter];
         if (value > moduleSize_) moduleSize_ = value;
         if (value < moduleSize) moduleSize = value;
      }

      // The spread check covers every entry; a zero count makes the right side 0, so non-negative
      // counts that include a zero always fail.
      return (moduleSize_ < (10*moduleSize));
   }
}
