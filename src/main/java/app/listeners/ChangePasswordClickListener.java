package app.listeners;

import android.view.View;

import com.nortedor.mpost.ui2.frm_change_password;

/**
 * Action 0 is the submit button, action 1 the back button; any other action (the link on the
 * expiry warning) shows the change form.
 */
public final class ChangePasswordClickListener implements View.OnClickListener {
  public final frm_change_password activity;
  public final int action;

  public ChangePasswordClickListener(frm_change_password activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0:
        activity.submit();
        break;
      case 1:
        activity.leaveScreen();
        break;
      default:
        activity.showExpiryWarning(false);
        break;
    }
  }
}
