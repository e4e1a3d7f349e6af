/*
 * Click handler for the confirm screen's cancel button: it only finishes the activity, with no
 * setResult call and nothing written or uploaded.
 */
package app.timekeeping;

import android.view.View;

import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_confirm;

public final class ConfirmCancelListener implements View.OnClickListener {

    public final frm_timekeeping_activity_confirm activity;

    public ConfirmCancelListener(frm_timekeeping_activity_confirm activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
