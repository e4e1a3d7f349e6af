/*
 * Handles the keyboard action key in the description editor.
 */
package com.nortedor.mpost.ui2;

import app.util.DeviceUtils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class DescriptionEditorActionListener implements TextView.OnEditorActionListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public DescriptionEditorActionListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // The next action only hides the keyboard and leaves the editor open, while done commits the
    // text through commitDescription. Both return true to consume the action; any other action
    // returns false so the framework handles it.
    if (actionId == EditorInfo.IME_ACTION_NEXT) {
      DeviceUtils.hideKeyboard(adapter.activity, view);
      return true;
    } else if (actionId == EditorInfo.IME_ACTION_DONE) {
      adapter.commitDescription(view);
      return true;
    }
    return false;
  }
}
