/*
 * Clears the stored answer of the checklist item whose answer buttons are open. It acts only in
 * selection mode, and only when the clicked view's OptionTag names that item.
 */
package com.nortedor.mpost.ui2;

import app.model2.FieldCheck;
import app.model2.FieldCheckItem;

import android.view.View;

public final class ClearOptionClickListener implements View.OnClickListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public ClearOptionClickListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public final void onClick(View view) {
    if (adapter.isSelectionMode()) {
      Object tag = view.getTag();
      if (tag instanceof com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.OptionTag) {
        com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.OptionTag optionTag = (com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.OptionTag)tag;
        FieldCheck fieldCheck = optionTag.fieldCheck;
        FieldCheckItem item = optionTag.item;
        // Each answer row's buttons carry their own tag, so this key check limits the click to the
        // row named by selectedKey. cancelSelection then clears selectedKey and rebuilds, and the
        // row is redrawn without an answer.
        if (item.getRecordKey().equals(adapter.selectedKey)) {
          fieldCheck.removeValue(item);
          adapter.cancelSelection();
        }
      }
    }
  }
}
