/*
 * Binding for a boolean view property, read and written through the flag accessors of
 * ViewSupport.Accessors, with equality checked as true or false.
 */
package app.ui.binding;

import android.view.View;

public final class BooleanViewBinding extends ViewSupport.Binding {
  public BooleanViewBinding(int viewId, Class<?> viewClass, int valueTag, int initializedTag) {
    super(viewId, viewClass, valueTag, initializedTag);
  }

  @Override public final Object getValue(View v) {
    return ViewSupport.Accessors.readFlag(v);
  }

  @Override public final void setValue(View v, Object value) {
    ViewSupport.Accessors.writeFlag(v, (Boolean) value);
  }

  /** A null value counts as false. */
  @Override public final boolean valuesDiffer(Object current, Object next) {
    Boolean a = (Boolean) current;
    Boolean b = (Boolean) next;
    // Example: null and FALSE do not differ, but null and TRUE do, so only the second pair
    // triggers a write.
    return !((a != null && a) == (b != null && b));
  }
}
