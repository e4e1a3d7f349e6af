/*
 * Builds the horizontal row at the start of a TextInputLayout, holding a checkable start icon and
 * a prefix text view configured from the layout's styled attributes. The constructor reads tint,
 * drawable, description, size, scale type and prefix text, then adds the icon and then the prefix
 * as children. Showing or hiding the icon or the prefix recomputes this row's own visibility and
 * calls q() on the TextInputLayout. The prefix padding is re-matched to the EditText after every
 * measure. getStartOffset reports the horizontal space the row takes before the text.
 */
package textinput;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import drawable.IconBackgrounds;
import res.ResourceUtils;
import textstyle.TextAppearances;
import ui.TintModes;
import widget.CompatTextView;
import widget.StyledAttributes;

/**
 * Start icon and prefix text shown at the start of a {@link TextInputLayout}.
 */
@SuppressLint("ViewConstructor")
public final class StartIconLayout extends LinearLayout {
  /**
   * Source of the EditText read as d for padding; q() is called on it after each visibility
   * change.
   */
  public final TextInputLayout textInputLayout;
  public final CheckableImageButton startIconView;
  public ColorStateList startIconTintList;
  public PorterDuff.Mode startIconTintMode;
  public OnLongClickListener startIconLongClickListener;
  public CharSequence prefixText;
  public final CompatTextView prefixTextView;
  public int startIconSize;
  public ImageView.ScaleType startIconScaleType;
  /**
   * Read by updateVisibility: while true the prefix stays hidden even when prefix text is set.
   */
  public boolean hintExpanded;

  public StartIconLayout(TextInputLayout textInputLayout, StyledAttributes typedArray) {
    super(textInputLayout.getContext());
    this.textInputLayout = textInputLayout;
    // Starts hidden, and updateVisibility at the end of the constructor sets the real state.
    setVisibility(GONE);
    setOrientation(LinearLayout.HORIZONTAL);
    setLayoutParams(
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.START));

    // Inflated without attaching, so it can be added later in order, icon first and then prefix.
    startIconView =
        (CheckableImageButton)
            LayoutInflater.from(getContext())
                .inflate(2131427376, this, false);
    // On API 22 and older, the icon gets a compat background built from 4dp converted to pixels.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
      startIconView.setBackground(IconBackgrounds.Compat.create(startIconView.getContext(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, startIconView.getContext().getResources().getDisplayMetrics())));
    }
    prefixTextView = new CompatTextView(getContext(), null);

    // Setting the end margin to 0 also removes that margin from the width counted by
    // getStartOffset.
    if(ResourceUtils.shouldDropIconMargin(getContext())){
      ((MarginLayoutParams) startIconView.getLayoutParams()).setMarginEnd(0);
    }

    // Clear the click and long click listeners of the start icon.
    OnLongClickListener longClickListener = startIconLongClickListener;
    // startIconLongClickListener is still null at this point, so both updateClickable calls
    // receive null.
    startIconView.setOnClickListener(null);
    SetValidator.updateClickable(startIconView, longClickListener);
    startIconLongClickListener = null;
    startIconView.setOnLongClickListener(null);
    SetValidator.updateClickable(startIconView, null);

    TypedArray attributes = typedArray.array;
    // Tint list and mode are read before the drawable, so setStartIconDrawable can apply them
    // straight away.
    if (attributes.hasValue(69)) {
      startIconTintList =
          ResourceUtils.getColorStateList(
              getContext(),
              typedArray,
              69);
    }

    if (attributes.hasValue(70)) {
      startIconTintMode =
          TintModes.parseTintMode(
              attributes.getInt(70, -1),
              null);
    }

    if (attributes.hasValue(66)) {
      setStartIconDrawable(typedArray.getDrawable(66));

      // Content description and checkable are read only when a drawable attribute is present, and
      // checkable defaults to true.
      if (attributes.hasValue(65)) {
        CharSequence contentDescription = attributes.getText(65);
        // The comparison is by reference, so the description is set unless it is the very same
        // object.
        if (startIconView.getContentDescription() != contentDescription) {
          startIconView.setContentDescription(contentDescription);
        }
      }

      startIconView.setCheckable(attributes.getBoolean(64, true));
    }

    // Falls back to a dimension resource when the attribute is absent; a negative size throws.
    int iconSize = attributes.getDimensionPixelSize(67, getResources().getDimensionPixelSize(2131100356));
    if (iconSize < 0) {
      throw new IllegalArgumentException("startIconSize cannot be less than 0");
    }
    // startIconSize starts at 0, so a size of 0 leaves the minimum width and height untouched.
    if (iconSize != startIconSize) {
      startIconSize = iconSize;
      startIconView.setMinimumWidth(iconSize);
      startIconView.setMinimumHeight(iconSize);
    }

    if (attributes.hasValue(68)) {
      // Without this attribute, the scale type from the inflated layout stays.
      startIconScaleType = SetValidator.toScaleType(attributes.getInt(68, -1));
      startIconView.setScaleType(startIconScaleType);
    }

    prefixTextView.setVisibility(GONE);
    prefixTextView.setId(2131232390);
    prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    prefixTextView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    TextAppearances.apply(this.prefixTextView, attributes.getResourceId(60, 0));
    if (attributes.hasValue(61)) {
      // Set after the text appearance, so an explicit colour overrides the appearance's colour.
      prefixTextView.setTextColor(typedArray.getColorStateList(61));
    }
    CharSequence prefixText = attributes.getText(59);
    // An empty prefix is stored as null, so updateVisibility treats it as absent, while the view
    // still receives the text as given.
    this.prefixText = TextUtils.isEmpty(prefixText) ? null : prefixText;
    prefixTextView.setText(prefixText);
    updateVisibility();
    // Child order puts the icon before the prefix text.
    addView(startIconView);
    addView(prefixTextView);
  }

  /**
   * Uses measured width, so the result only holds after a measure pass. Example: a visible icon 48
   * wide with end margin 0, prefix start padding 16 and row start padding 0 gives 64; a hidden
   * icon adds nothing, not even its margin.
   */
  public final int getStartOffset() {
    int startIconWidth;
    if (startIconView.getVisibility() == VISIBLE) {
      startIconWidth = startIconView.getMeasuredWidth()
          + ((MarginLayoutParams) startIconView.getLayoutParams()).getMarginEnd();
    } else {
      startIconWidth = 0;
    }
    return prefixTextView.getPaddingStart()
        + getPaddingStart()
        + startIconWidth;
  }

  /**
   * A non-null drawable applies the tint before showing the icon and refreshes it afterwards. A
   * null drawable hides the icon, clears both listeners and removes the content description.
   */
  public final void setStartIconDrawable(Drawable startIconDrawable) {
    startIconView.setImageDrawable(startIconDrawable);
    if (startIconDrawable != null) {
      SetValidator.applyIconTint(textInputLayout, startIconView, startIconTintList, startIconTintMode);
      setStartIconVisible(true);
      SetValidator.refreshIconTint(textInputLayout, startIconView, startIconTintList);
    } else {
      setStartIconVisible(false);
      OnLongClickListener longClickListener = startIconLongClickListener;
      startIconView.setOnClickListener(null);
      SetValidator.updateClickable(startIconView, longClickListener);
      startIconLongClickListener = null;
      startIconView.setOnLongClickListener(null);
      SetValidator.updateClickable(startIconView, null);
      if (startIconView.getContentDescription() != null) {
        startIconView.setContentDescription(null);
      }
    }
  }

  /**
   * Updates visibility of the start icon.
   *
   * @param visible whether the start icon should be visible.
   */
  public final void setStartIconVisible(boolean visible) {
    // Acts only on an actual change, so repeated calls with the same value do no padding or
    // visibility work.
    if ((startIconView.getVisibility() == VISIBLE) != visible) {
      startIconView.setVisibility(visible ? VISIBLE : GONE);
      updateEditTextPadding();
      updateVisibility();
    }
  }

  /**
   * Matches the padding of the prefix text view to the edit text of the layout.
   */
  public final void updateEditTextPadding() {
    // Returns early while the layout has no EditText in d.
    EditText editText = textInputLayout.d;
    if (editText == null) {
      return;
    }

    int startPadding;
    // A visible icon already spaces the prefix, so start padding is 0; otherwise the EditText's
    // start padding is copied so the prefix lines up with the text, and top and bottom use its
    // compound padding.
    if (startIconView.getVisibility() == VISIBLE) {
      startPadding = 0;
    } else {
      startPadding = editText.getPaddingStart();
    }

    prefixTextView.setPaddingRelative(
        startPadding,
        editText.getCompoundPaddingTop(),
        getContext().getResources().getDimensionPixelSize(2131100226),
        editText.getCompoundPaddingBottom());
  }

  /**
   * Shows the prefix text when there is one and the hint is not expanded, and hides this layout
   * when neither the start icon nor the prefix text is shown.
   */
  public final void updateVisibility() {
    // With prefix "$" and hint not expanded, the prefix is VISIBLE; the row shows whenever the
    // icon or the prefix does.
    int visibility = prefixText != null && !hintExpanded ? VISIBLE : GONE;
    setVisibility(startIconView.getVisibility() == VISIBLE || visibility == VISIBLE ? VISIBLE : GONE);
    prefixTextView.setVisibility(visibility);
    textInputLayout.q();
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Padding is re-synced after each measure, so changes to the EditText's padding reach the
    // prefix.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    updateEditTextPadding();
  }

}
