/*
 * Sends each click to the adapter's commitDescription, which saves the editor text as the check's
 * comment when the description editor is open and then closes it.
 */
package com.nortedor.mpost.ui2;

import android.view.View;

public final class DescriptionEditClickListener implements View.OnClickListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public DescriptionEditClickListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public final void onClick(View view) {
    adapter.commitDescription(view);
  }
}
