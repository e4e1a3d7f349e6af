/*
 * Closes the description editor without writing its text. When the editor is open, a click hides
 * the soft keyboard and calls cancelSelection, which clears selectedKey and rebuilds the rows.
 */
package com.nortedor.mpost.ui2;

import app.util.DeviceUtils;

import android.view.View;

public final class DescriptionCommitClickListener implements View.OnClickListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public DescriptionCommitClickListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public final void onClick(View view) {
    Object tag = view.getTag();
    if (tag instanceof com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.DescriptionTag) {
      // Returning when selectedKey is anything else keeps this button from ending a selection held
      // by a checklist item.
      if (!"descriptionField".equals(adapter.selectedKey)) return;
      DeviceUtils.hideKeyboard(adapter.activity, view);
      adapter.cancelSelection();
    }
  }
}
