/*
 * Keeps a draft of the description while it is edited. When a view tagged with a DescriptionTag
 * loses focus, its text and the current System.nanoTime() are stored in the shared FieldRow, and
 * getView shows that text again if the row is rebuilt within 250 ms.
 */
package com.nortedor.mpost.ui2;

import android.view.View;
import android.widget.EditText;

public final class DescriptionFocusListener implements View.OnFocusChangeListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public DescriptionFocusListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    if (!hasFocus) {
      Object tag = view.getTag();
      if (tag instanceof com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.DescriptionTag) {
        com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.DescriptionTag descriptionTag = (com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.DescriptionTag)tag;
        com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter.FieldRow descriptionItem = descriptionTag.descriptionItem;
        // A view that is not an EditText stores null as the draft, replacing any earlier text.
        String text = null;
        if (view instanceof EditText)
          text = ((EditText)view).getText().toString();
        descriptionItem.lastEditTime = System.nanoTime();
        descriptionItem.text = text;
      }
    }
  }
}
