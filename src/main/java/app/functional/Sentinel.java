package app.functional;

/**
 * <p>Sentinel instances are used to represent special cases.
 *
 * <ul>
 * <li>The {@link app.functional.LazyValue} class uses
 *     the {@code UNINITIALIZED} instance to mark a value that has not been computed yet.</li>
 * </ul>
 */
public final class Sentinel {

   /** {@code LazyValue} sentinel indicates that lambda's returned value has not been calculated yet. */
   public static final Sentinel UNINITIALIZED = new Sentinel(0); 
   /** Sentinel printed as {@code kotlin.Unit}. */
   public static final Sentinel UNIT = new Sentinel(1); 

   /**
    * kind chooses the toString text: 1 prints "kotlin.Unit", and any other value falls back to
    * Object's identity string.
    */
   public final int kind; public Sentinel(final int kind) { this.kind = kind; }
   @Override
   public String toString() {
      switch (kind) {
      case 0:
         return super.toString(); 
      case 1:
         return ("kotlin.Unit");
      default:
         return super.toString();
      }
   }
}
