/*
 * Builds a cancelable yes/no dialog titled with the visit's name. Both buttons use
 * VisitorCheckoutConfirmListener, which reads activity and pickerState back from this object when
 * clicked. Both fields must therefore be set before createDialog is called and must stay set while
 * the dialog is open.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;

import com.nortedor.mpost.ui2.frm_visitor_checkout;

import app.db.CursorAccessors;
import app.ids.StringIds;
import app.model2.FieldResponse;
import app.model2.VisitContext;
import app.sync.TranslationManager;

public final class VisitorCheckoutConfirmDialog extends CursorAccessors {
  public frm_visitor_checkout activity;
  public VisitContext pickerState;

  @Override
  public final Dialog createDialog(FieldResponse response) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setCancelable(true);
    builder.setTitle(pickerState.visit.name);
    // Action 0 marks Yes and action 1 marks No; both read this object's fields only at click time.
    builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new VisitorCheckoutConfirmListener(this, 0));
    builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new VisitorCheckoutConfirmListener(this, 1));

    return builder.create();
  }
}
