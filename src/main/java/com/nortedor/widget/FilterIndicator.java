/*
 * A LinearLayout that inflates a label TextView and a value TextView and fills them from styled
 * attributes at construction. The value is kept as a String and parsed back to an int on read. The
 * active flag is mirrored into the view's selected state.
 */
package com.nortedor.widget;

import com.nortedor.mpost.R;

import app.ids.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

/**
 * A widget to display a label and a value
 * --------------------------------------------------------------
 */
public class FilterIndicator
  extends LinearLayout {

  public String label;
  /**
   * The text shown in valueView; getValue parses it, so a null or non-numeric attribute value
   * makes getValue throw NumberFormatException.
   */
  public String value;
  public boolean active;
  //
  public final TextView labelView;
  public final TextView valueView;
  public final int backgroundResId;

  public FilterIndicator(Context iContext, AttributeSet iAttrs) {
    super(iContext, iAttrs);

    LayoutInflater inflater = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(2131427923, this);

    labelView = (TextView) findViewById(R.id.filterIndicator_labelTv);
    valueView = (TextView) findViewById(R.id.filterIndicator_valueTv);

    // retrieve properties for customization
    TypedArray styledAttributes = iContext.getTheme().obtainStyledAttributes(
      iAttrs,
      AttrIds.GROUP_ATTRS,
      0,
      0);

    // The finally block recycles the TypedArray even if one of the reads throws.
    try {
      label = styledAttributes.getString(2);
      value = styledAttributes.getString(3);
      // the active state of the filter
      active = styledAttributes.getBoolean(0, false);
      // here we assign the drawable used as the value background
      backgroundResId = styledAttributes.getResourceId(1, 2131165364);
    } finally {
      styledAttributes.recycle();
    }

    labelView.setText(label);
    valueView.setText(value);
    valueView.setBackground(ContextCompat.getDrawable(iContext, backgroundResId));
    // now set the new active state
    setActive(active);
  }

  public String getLabel() {
    return label;
  }

  public int getValue() {
    return Integer.parseInt(value);
  }

  public void setActive(boolean iActive) {
    this.active = iActive;
    // setSelected on a ViewGroup is also passed down to its children, so both TextViews follow the
    // active state.
    setSelected(active);
  }

  public void setLabel(String iLabel) {
    this.label = iLabel;
    labelView.setText(iLabel);
  }

  public void setValue(int iNewValue) {
    // A negative value hides this counter

    setVisibility(iNewValue < 0 ? GONE : VISIBLE);

    value = iNewValue + "";
    valueView.setText(value);
  }
}
