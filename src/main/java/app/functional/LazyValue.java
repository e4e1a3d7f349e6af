package app.functional;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * <p>Value that is computed by its initializer on first access and then kept.
 *
 * <p>The first access that finds the value missing runs the initializer while holding {@code lock};
 *    later accesses read the stored value without locking.
 */
@SuppressWarnings("unchecked")
public final class LazyValue<T extends Object> implements Serializable {

   /** Computed value, or {@link Sentinel#UNINITIALIZED} while it has not been computed yet. */
   public volatile Object value;

   /** Initializer of the value; cleared once the value has been computed. */
   public Function0<? extends T> initializer;

   /** Monitor guarding the initialization. */
   public final Object lock;

   public LazyValue(Function0<? extends T> p_initializer) { this.initializer = p_initializer; this.value = Sentinel.UNINITIALIZED; this.lock = this; }

   /** <p>Returns the value, computing it first if that has not happened yet.
    *
    *  @return property's value. */
   public final T getValue() {
      // Lock-free path: value is volatile and never goes back to the sentinel once set, so any
      // non-sentinel read is final.
      Object _v1 = this.value;
      final Object UNINIT_VALUE = Sentinel.UNINITIALIZED;
      if (_v1 != UNINIT_VALUE) {
         return ((T)_v1);
      }
      else {
         synchronized(this.lock) {
            // Re-read under the lock, because another thread may have stored the value after the
            // first check; this keeps the initializer from running twice.
            Object _v2 = this.value;
            if (_v2 == UNINIT_VALUE) {
               Function0<? extends T> init = this.initializer;
               Intrinsics.checkNotNull(init);

               _v2 = init.invoke();
               this.value = _v2;
               // Dropping the initializer lets it and anything it captures be garbage collected
               // once the value is stored.
               this.initializer = null;
           }
           return ((T)_v2);
      }
    }
  }

  @Override
  public final String toString() {
     final Object UNINIT_VALUE = Sentinel.UNINITIALIZED;
     // Checks the sentinel first so that toString never triggers the computation.
     return (this.value != UNINIT_VALUE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.");
  }
}
