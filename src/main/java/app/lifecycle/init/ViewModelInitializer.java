package app.lifecycle.init;

import androidx.lifecycle.C_2;
import androidx.lifecycle.x_2$d;

import t3.l_2;

public final class ViewModelInitializer<T extends C_2> {
   public final Class<T> clazz;
   public final l_2<a_2, T> factory;

   /**
    * Every instance uses x_2$d.a as its factory, whatever clazz is; the cast is unchecked.
    */
   public ViewModelInitializer(Class clazz) {
      x_2$d initializer = x_2$d.a;
      this.clazz = clazz;
      this.factory = (l_2<a_2, T>) (l_2) initializer;
   }
}
