package app.functional;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * <p>Immutable pair of two values.
 *
 * <p>Two pairs are equal when both their first and their second values are equal.
 */
@SuppressWarnings({ "serial", "nullness" })
public final class PairValue<A extends Object, B extends Object> implements Serializable {

   /** Value of the first element. */
   public final A first;

   /** Value of the second element. */
   public final B second;

   public PairValue(final A first, final B second) {
    this.first = first;
    this.second = second;
   }

   @Override
   public final boolean equals(final Object that) {
      // Pairs are equal only when both elements match; either mismatch ends the check early.
      if (this == that) {
         return true;
       } else if (!(that instanceof PairValue)) {
         return false;
       }  else {
         final PairValue<?, ?> pairThat = (PairValue<?, ?>)that;
         if (! Intrinsics.areEqual(this.first, pairThat.first)) return false;
         if (! Intrinsics.areEqual(this.second, pairThat.second)) return false;
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Null elements hash as 0, so equal pairs with null parts still hash alike; e.g. element
      // hashes 2 and 5 give 2*31+5 = 67.
      return (first == null ? 0 : first.hashCode())*31 + ((second == null ? 0 : second.hashCode()));
   }

   @Override
   public final String toString() {
      final StringBuilder result = new StringBuilder();
      // Output has the form "(a, b)", and a null element prints as "null".
      result.append("(").append(first).append(", ").append(second).append(")");
      return result.toString();
   }
}
