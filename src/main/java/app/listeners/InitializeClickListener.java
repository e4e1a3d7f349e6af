package app.listeners;

import android.view.View;

import com.nortedor.mpost.ui2.frm_initialize;

/**
 * Mode 0 retries the current sync request. Other modes start a sync only when phone permission is
 * granted, setting checkPending first.
 */
public final class InitializeClickListener implements View.OnClickListener {
    public final int mode;

    public final frm_initialize activity;

    public InitializeClickListener(frm_initialize activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.syncController.retry(activity.syncRequest);
            break;
            default:
                if (activity.requestPhonePermission(true)) {
                    activity.checkPending = true;
                    activity.startSync(true);
                }
        }
    }
}
