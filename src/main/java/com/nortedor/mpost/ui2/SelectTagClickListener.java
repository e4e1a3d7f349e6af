/*
 * Opens the answer buttons for a checklist item. The clicked view's tag is the item itself, and
 * its key becomes selectedKey, so the next rebuild turns that expanded row into the answer row.
 */
package com.nortedor.mpost.ui2;

import app.model2.FieldCheckItem;

import android.view.View;

public final class SelectTagClickListener implements View.OnClickListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public SelectTagClickListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public final void onClick(View view) {
    Object tag = view.getTag();
    if (tag instanceof FieldCheckItem) {
      FieldCheckItem item = (FieldCheckItem)tag;
      adapter.selectedKey = item.getRecordKey();
      adapter.rebuildRows();
    }
  }
}
