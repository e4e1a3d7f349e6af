package app.listeners;

import android.view.View;

import com.nortedor.mpost.ui2.frm_change_password;

/**
 * Action 0 toggles the old password's visibility and action 1 the new one. Any other action hides
 * the passwords.
 */
public final class ChangePasswordClickListener implements View.OnClickListener {
  public final frm_change_password activity;
  public final int action;

  public ChangePasswordClickListener(frm_change_password obj, int action) {
    this.action = action;
    this.activity = obj;
  }

  @Override
  public void onClick(View v) {
    frm_change_password a = this.activity;
    switch (action) {
      case 0:
        a.toggleOldPassword();
        break;
      case 1:
        a.toggleNewPassword();
        break;
      default:
        a.setPasswordVisibility(false);
        break;
    }
  }
}
