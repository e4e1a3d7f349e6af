/*
 * Answers the confirm dialog. Yes (action 0) records true and any other action records false. Each
 * builds a FieldResponse with the visit id, hands it to the activity's addPicture and dismisses
 * the dialog. Cancelling the dialog by Back or an outside tap calls neither branch, so no answer
 * is recorded.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_visitor_checkout;

import app.model2.FieldResponse;

public final class VisitorCheckoutConfirmListener implements DialogInterface.OnClickListener {
  public final int action;
  public final VisitorCheckoutConfirmDialog parentDialog;

  public VisitorCheckoutConfirmListener(VisitorCheckoutConfirmDialog parentDialog, int action) {
    this.action = action;
    this.parentDialog = parentDialog;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    switch (action) {
      case 0:
      {
          // Reads pickerState and activity at click time, so it uses whatever the dialog object
          // holds at that moment.
          VisitorCheckoutConfirmDialog dialog = parentDialog;

          FieldResponse response = new FieldResponse(dialog.pickerState.visit.id, true);
          dialog.activity.addPicture(response);
          dialogInterface.dismiss();
          return;
      }
      default:
      {
          VisitorCheckoutConfirmDialog dialog = parentDialog;

          FieldResponse response = new FieldResponse(dialog.pickerState.visit.id, false);
          dialog.activity.addPicture(response);
          dialogInterface.dismiss();

      }
    }
  }
}
