/*
 * Handles the skip-reason screen's buttons. Mode 0 returns the typed reason to the caller as an OK
 * result under "skip_reason_key", and any other mode finishes the screen as cancelled.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.mission.frm_mission_skip_reason;

public final class SkipReasonClickListener implements View.OnClickListener {
  public final int mode;
  public final frm_mission_skip_reason activity;

  public SkipReasonClickListener(frm_mission_skip_reason activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  public final void onClick(View view) {
    switch (this.mode) {
      default: {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        return;
      }
      case 0: 
    }
    activity.getClass();
    Intent intent = new Intent();
    // The text is taken exactly as typed, even when empty.
    intent.putExtra("skip_reason_key", activity.reasonInput.getText().toString());
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }
}
