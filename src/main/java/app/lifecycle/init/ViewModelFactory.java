package app.lifecycle.init;

import androidx.lifecycle.C_2;
import androidx.lifecycle.E_2;

import java.util.Objects;

/**
 * Creates view models only from the initializers passed in, matched by exact class equality;
 * subclasses and supertypes never match.
 */
public final class ViewModelFactory implements E_2.b_2 {
   public final ViewModelInitializer<?>[] initializers;

   public ViewModelFactory(ViewModelInitializer<?>... initializers) {
      this.initializers = initializers;
   }

   @Override
   public final C_2 a(Class modelClass) {
      // The extras-free path always throws, so callers must use b with extras.
      throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
   }

   @Override
   public final C_2 b(Class modelClass, MutableCreationExtras extras) {
      ViewModelInitializer<?>[] initializers = this.initializers;
      C_2 viewModel = null;

      // every matching initializer is run; the last one decides the result
      for (ViewModelInitializer<?> initializer : initializers) {
         if (Objects.equals(initializer.clazz, modelClass)) {
            Object created = initializer.factory.b(extras);
            if (created instanceof C_2) {
               viewModel = (C_2) created;
            } else {
               // A later match that yields no C_2 clears an earlier result.
               viewModel = null;
            }
         }
      }

      if (viewModel == null) {
         throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
      } else {
         return viewModel;
      }
   }
}
