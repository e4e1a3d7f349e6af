/*
 * A CreationExtras subclass whose constructor copies, via putAll, everything held in another
 * instance's a into its own; the no-argument form copies from CreationExtras.Empty.
 */
package app.lifecycle.init;

public final class MutableCreationExtras extends androidx.lifecycle.viewmodel.CreationExtras {
   public MutableCreationExtras() {
      this(androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE);
   }

   public MutableCreationExtras(androidx.lifecycle.viewmodel.CreationExtras initialExtras) {
      super();
      this.a.putAll(initialExtras.a);
   }
}
