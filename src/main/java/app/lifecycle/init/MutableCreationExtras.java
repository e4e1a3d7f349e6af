package app.lifecycle.init;

public final class MutableCreationExtras extends a_2 {
   public MutableCreationExtras() {
      this(a_2.a_3.b);
   }

   /**
    * Starts with every entry of initialExtras copied into this object's own map.
    */
   public MutableCreationExtras(a_2 initialExtras) {
      super();
      this.a.putAll(initialExtras.a);
   }
}
