/*
 * Opens the description editor. A click on a view tagged with a DescriptionTag sets selectedKey to
 * the description's fixed key and rebuilds, so the description row is rebuilt as the text editor
 * row.
 */
package com.nortedor.mpost.ui2;

import android.view.View;

public final class DescriptionClickListener implements View.OnClickListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public DescriptionClickListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public final void onClick(View view) {
    Object tag = view.getTag();
    if (tag instanceof com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.DescriptionTag) {
      adapter.selectedKey = "descriptionField";
      adapter.rebuildRows();
    }
  }
}
