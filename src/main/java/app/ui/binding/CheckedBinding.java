/*
 * Binding for a view's checked state, read and written through the checked accessors of
 * ViewSupport.Accessors.
 */
package app.ui.binding;

import android.view.View;

public final class CheckedBinding extends ViewSupport.Binding {
  public CheckedBinding(int viewId, Class<?> viewClass, int valueTag, int initializedTag) {
    super(viewId, viewClass, valueTag, initializedTag);
  }

  @Override public final Object getValue(View v) {
    return ViewSupport.Accessors.readChecked(v);
  }

  @Override public final void setValue(View v, Object value) {
    ViewSupport.Accessors.writeChecked(v, (Boolean) value);
  }

  /** A null value counts as false. */
  @Override public final boolean valuesDiffer(Object current, Object next) {
    Boolean a = (Boolean) current;
    Boolean b = (Boolean) next;
    // Example: null and FALSE do not differ, but null and TRUE do, so only the second pair counts
    // as a change.
    return !((a != null && a) == (b != null && b));
  }
}
