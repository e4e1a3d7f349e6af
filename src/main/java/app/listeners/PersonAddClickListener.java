/*
 * Handles the add-person screen. Action 0 returns the form's result, and any other action sets the
 * recurrent choice from the pressed button and refreshes the form.
 */
package app.listeners;

import android.view.View;

import com.nortedor.mpost.ui2.frm_person_add;

public final class PersonAddClickListener implements View.OnClickListener {
  public final frm_person_add activity;
  public final int action;

  public PersonAddClickListener(frm_person_add activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0:
        activity.returnResult();
        break;
      default:
        // The choice is reset first, so a click from a view that is neither the yes button nor the
        // no button leaves it null.
        activity.isRecurrent = null;
        if (v == activity.recurrentYesButton) {
          activity.isRecurrent = true;
        } else if (v == activity.recurrentNoButton) {
          activity.isRecurrent = false;
        }
        activity.refreshFormState();
        break;
    }
  }
}
