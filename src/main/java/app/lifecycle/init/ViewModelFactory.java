/*
 * Creates ViewModels by class from a fixed array of ViewModelInitializer entries. The one-argument
 * a always throws, so callers must go through b with extras. b checks every initializer whose
 * clazz equals the requested class and calls its factory with those extras.
 */
package app.lifecycle.init;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

public final class ViewModelFactory implements ViewModelProvider.Factory {
   public final ViewModelInitializer<?>[] initializers;

   public ViewModelFactory(ViewModelInitializer<?>... initializers) {
      this.initializers = initializers;
   }

   @Override
   public final ViewModel a(Class modelClass) {
      throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
   }

   @Override
   public final ViewModel b(Class modelClass, MutableCreationExtras extras) {
      ViewModelInitializer<?>[] initializers = this.initializers;
      ViewModel viewModel = null;

      // every matching initializer is run; the last one decides the result
      for (ViewModelInitializer<?> initializer : initializers) {
         // Objects.equals also matches when both the requested class and an initializer's clazz
         // are null.
         if (Objects.equals(initializer.clazz, modelClass)) {
            Object created = initializer.factory.b(extras);
            if (created instanceof ViewModel) {
               viewModel = (ViewModel) created;
            } else {
               // A later match that yields no ViewModel clears an earlier result.
               viewModel = null;
            }
         }
      }

      // A class with no matching initializer, for example with an empty initializer array, leaves
      // viewModel null and ends here with the class name in the message.
      if (viewModel == null) {
         throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
      } else {
         return viewModel;
      }
   }
}
