package app.lifecycle.init;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;

public final class ViewModelInitializer<T extends ViewModel> {
   public final Class<T> clazz;
   public final Function1<androidx.lifecycle.viewmodel.CreationExtras, T> factory;

   /**
    * Every instance uses SavedStateHandleSupport$savedStateHandlesVM$1$1.INSTANCE as its factory, whatever clazz is; the cast is unchecked.
    */
   public ViewModelInitializer(Class clazz) {
      Object initializer = androidx.lifecycle.SavedStateHandleSupport$savedStateHandlesVM$1$1.INSTANCE;
      this.clazz = clazz;
      this.factory = (Function1<androidx.lifecycle.viewmodel.CreationExtras, T>) (Function1) initializer;
   }
}
