/*
 * Handles the buttons of the bunch return screen, choosing behavior by the action code given at
 * construction. Action 0 either closes the screen or opens the person picker, and any other action
 * completes the return through the activity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_bunch_return;
import com.nortedor.mpost.ui2.frm_person_select;

import java.util.List;

public final class BunchReturnClickListener implements View.OnClickListener {
  public final frm_bunch_return activity;
  public final int action;

  public BunchReturnClickListener(frm_bunch_return activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0:
        // A null returnState, a null entries list or an empty one all close the screen. Otherwise
        // the person picker opens with Purpose 4 under request code 1, and the activity receives
        // its result.
        List entries = activity.returnState != null ? activity.returnState.entries : null;
        if (entries == null || entries.isEmpty()) {
          activity.finish();
        } else {
          Intent i = new Intent(activity, frm_person_select.class);
          i.putExtra("Purpose", 4);
          activity.startActivityForResult(i, 1);
        }
        break;
      default:
        activity.completeReturn();
        break;
    }
  }
}
