/*
 * Saved view state that carries, on top of the parent state, a map from string keys to Bundles.
 * Writing puts the count, then all keys, then all Bundles in the same index order. The Parcel
 * constructor reads them back in that order and rebuilds the map pair by pair. The CREATOR's plain
 * createFromParcel passes a null class loader.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ContainerHelpers;
import androidx.collection.SimpleArrayMap;

public final class ExtendableSavedState extends androidx.customview.view.AbsSavedState {
   public static final Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
      @Override
      public ExtendableSavedState createFromParcel(Parcel in) {
         return new ExtendableSavedState(in, (ClassLoader)null);
      }

      @Override
      public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
         return new ExtendableSavedState(in, loader);
      }

      @Override
      public ExtendableSavedState[] newArray(int size) {
         return new ExtendableSavedState[size];
      }
   };
   public final SimpleArrayMap<String, Bundle> states;

   public ExtendableSavedState(Parcelable superState) {
      super(superState);
      this.states = new SimpleArrayMap<>();
   }

   public ExtendableSavedState(Parcel in, ClassLoader loader) {
      super(in, loader);
      // The count is read first so both arrays are sized to match what readStringArray and
      // readTypedArray expect.
      int size = in.readInt();
      String[] keys = new String[size];
      in.readStringArray(keys);
      Bundle[] values = new Bundle[size];
      in.readTypedArray(values, Bundle.CREATOR);
      SimpleArrayMap<String, Bundle> map = new SimpleArrayMap<>(0);
      // An empty state takes the shared ContainerHelpers arrays instead of sizing storage.
      if (size == 0) {
         map.a = ContainerHelpers.a;
         map.b = ContainerHelpers.b;
      } else {
         map.a(size);
      }

      map.c = 0;
      this.states = map;

      // keys[i] pairs with values[i]; for example, with two saved entries, keys[0] is put with
      // values[0] and keys[1] with values[1].
      for(int i = 0; i < size; ++i) {
         String key = keys[i];
         map.put(key, values[i]);
      }

   }

   @Override
   public final String toString() {
      return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      SimpleArrayMap<String, Bundle> states = this.states;
      // The count written comes from states.c, and the loop takes each pair by the same index
      // through h and j, so keys and values stay aligned.
      int size = states.c;
      out.writeInt(size);
      String[] keys = new String[size];
      Bundle[] values = new Bundle[size];

      for(int i = 0; i < size; ++i) {
         String key = states.h(i);
         keys[i] = key;
         values[i] = states.j(i);
      }

      out.writeStringArray(keys);
      // Bundles are written with flag 0 and are read back through Bundle.CREATOR.
      out.writeTypedArray(values, 0);
   }
}
