/*
 * Marks one of the yes, no or not-applicable buttons in the open answer row as chosen. It only
 * changes the buttons' selected state and saves nothing.
 */
package com.nortedor.mpost.ui2;

import android.view.View;

public final class OptionSelectClickListener implements View.OnClickListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public OptionSelectClickListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public final void onClick(View view) {
    if (adapter.isSelectionMode()) {
      Object tag = view.getTag();
      if (tag instanceof com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.OptionTag) {
        com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.OptionTag optionTag = (com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.OptionTag)tag;
        // The three buttons are found in the row view kept in the tag and all cleared, then the
        // clicked one is selected. This leaves exactly one selected for ToggleOptionClickListener
        // to read.
        if (optionTag.item.getRecordKey().equals(adapter.selectedKey)) {
          View rowView = optionTag.view;
          View yesButton = rowView.findViewById(2131231312);
          View noButton = rowView.findViewById(2131231310);
          View naButton = rowView.findViewById(2131231309);
          yesButton.setSelected(false);
          noButton.setSelected(false);
          naButton.setSelected(false);
          view.setSelected(true);
        }
      }
    }
  }
}
