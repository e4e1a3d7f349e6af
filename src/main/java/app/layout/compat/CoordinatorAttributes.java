/*
 * Forwards a coordinator layout's styleable attribute data to its saveAttributeDataForStyleable
 * record, adding a fixed constant and zero as the last two arguments.
 */
package app.layout.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** Helper that stores the attribute data of a coordinator layout's styleable. */
public final class CoordinatorAttributes {
   public static void saveStyleable(final CoordinatorLayout layout, 
                                    final Context context, 
                                    final int[] attrs, 
                                    final AttributeSet attrset, 
                                    final TypedArray ta) {
      // The caller's TypedArray is passed through unchanged, and this helper does not recycle it.
      layout.saveAttributeDataForStyleable(context, attrs, attrset, ta, 2130903371, 0);
   }
}
