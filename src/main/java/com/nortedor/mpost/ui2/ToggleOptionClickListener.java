/*
 * Saves the answer chosen in the open answer row and leaves selection mode. It reads which of the
 * three buttons OptionSelectClickListener left selected, then removes, updates or creates the
 * item's YesNoField in the field check.
 */
package com.nortedor.mpost.ui2;

import app.model2.FieldCheck;
import app.model2.FieldCheckItem;
import app.model2.YesNoField;
import app.model4.FieldCheckValue;
import app.util.StringUtils;

import android.view.View;

public final class ToggleOptionClickListener implements View.OnClickListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public ToggleOptionClickListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public final void onClick(View view) {
    if (adapter.isSelectionMode()) {
      Object tag = view.getTag();
      if (tag instanceof com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.OptionTag) {
        com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.OptionTag optionTag = (com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.OptionTag)tag;
        FieldCheck fieldCheck = optionTag.fieldCheck;
        if (optionTag.item.getRecordKey().equals(adapter.selectedKey)) {
          View rowView = optionTag.view;
          View yesButton = rowView.findViewById(2131231312);
          View noButton = rowView.findViewById(2131231310);
          View naButton = rowView.findViewById(2131231309);
          FieldCheckItem item = optionTag.item;
          boolean isYes = yesButton.isSelected();
          boolean isNo = noButton.isSelected();
          boolean isNA = naButton.isSelected();
          // With no button selected, the click clears any stored answer instead of saving one.
          if (!isYes && !isNo && !isNA) {
            fieldCheck.removeValue(item);
          } else {
            String itemKey = item != null ? item.getRecordKey() : null;
            YesNoField value = null;
            // A new value is created only for an item with a non-empty key. It is stored in the
            // values map under that key so later getValue calls find it.
            if (!StringUtils.isEmpty(itemKey)) {
              value = fieldCheck.getValue(item);
              if (value == null) {
                // first answer for this item
                value = new YesNoField();
                value.item = item;
                ((FieldCheckValue)value.entity).fieldCheckItemId = item != null ? item.getRecordKey() : null;
                ((FieldCheckValue)value.entity).fieldCheckId = fieldCheck.getRecordKey();
                fieldCheck.getValues().put(itemKey, value);
              }
            }
            if (value != null) {
              // 1 = yes, 0 = no, 2 = not applicable
              ((FieldCheckValue)value.entity).answer = isYes ? 1 : isNo ? 0 : 2;
              value.save();
            } else {
              fieldCheck.removeValue(item);
            }
          }
          // Runs after every branch, clearing selectedKey and rebuilding so the row shows the new
          // state.
          adapter.cancelSelection();
        }
      }
    }
  }
}
