/*
 * Binding for a view's text, read and written through the text accessors of ViewSupport.Accessors.
 */
package app.ui.binding;

import android.text.TextUtils;
import android.view.View;

public final class TextViewBinding extends ViewSupport.Binding {
  public TextViewBinding(int viewId, Class<?> viewClass, int valueTag, int initializedTag) {
    super(viewId, viewClass, valueTag, initializedTag);
  }

  @Override public final Object getValue(View v) {
    return ViewSupport.Accessors.readText(v);
  }

  @Override public final void setValue(View v, Object value) {
    ViewSupport.Accessors.writeText(v, (CharSequence) value);
  }

  @Override public final boolean valuesDiffer(Object current, Object next) {
    // TextUtils.equals treats two nulls as equal and compares other sequences character by
    // character. A String and a styled sequence with the same characters therefore do not differ.
    return !TextUtils.equals((CharSequence) current, (CharSequence) next);
  }
}
