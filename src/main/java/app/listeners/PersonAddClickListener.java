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
    frm_person_add a = this.activity;
    switch (action) {
      case 0:
        // Action 0 returns the result. Any other action sets the recurrent choice from which
        // button was clicked.
        a.returnResult();
        break;
      default:
        // Reset first, so a view that is neither button leaves the choice unset.
        a.isRecurrent = null;
        if (v == a.recurrentYesButton) {
          a.isRecurrent = true;
        } else if (v == a.recurrentNoButton) {
          a.isRecurrent = false;
        }
        a.refreshFormState();
        break;
    }
  }
}
