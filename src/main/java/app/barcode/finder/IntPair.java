package app.barcode.finder;

/**
 * Immutable integer coordinate pair; two pairs are equal only when both coordinates match.
 */
public class IntPair {

   public IntPair(final int x, final int y) {
      xCoord = x;
      yCoord = y;
   }

   final public int xCoord;
   final public int yCoord;

   /** Checks the equality of the {@code this} X and Y pair coordinates object and object passed as an argument.
     * <p>See details: {@link java.lang.Object#equals(Object)}. */
   @Override
   public final boolean equals(final Object that) {
      return (that instanceof IntPair && xCoord == ((IntPair)that).xCoord && yCoord == ((IntPair)that).yCoord);
   }

   /** Returns a hash code for {@code this} object.
     * <p>See details: {@link java.lang.Object#hashCode()}. */
   @Override
   public final int hashCode() { 
      // Equal pairs give equal hashes; e.g. (3, 5) hashes to 3 ^ 5 = 6.
      return xCoord ^ yCoord; 
   }

   /** Returns a string representation of {@code this} X and Y pair coordinates object
     *    in the form {@code x(y)}, for example {@code "124(256)"}. */
   @Override
   public final String toString() {
      return (xCoord + "(" + yCoord + ")");
   }
}
