/*
 * Drives a step-through test screen from three buttons. The owner's test state holds a worker
 * state that is treated as an AlarmState, and its next call advances one step before the result
 * view is redrawn. Once that worker state is null, the step buttons close the screen instead.
 */
package app.listeners;

import android.view.View;

import app.alarm.AlarmState;
import app.util.TrackingService;

import com.nortedor.mpost.ui2.frm_lwp_test;

// Click handler for the test screen buttons; the mode selects the button
public final class TimerDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final frm_lwp_test owner;

    public TimerDialogClickListener(frm_lwp_test activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        TrackingService.SyncSource syncSource;
        // Mode 0 starts initialization unless a test is running. Mode 1 advances while actions
        // remain and otherwise ends the test. Other modes advance.
        switch (this.mode) {
            case 0:
                // A second start press during an active test is ignored.
                if (!this.owner.testState.active) {
                    this.owner.startInitialization();
                    return;
                }
                return;
            case 1:
                frm_lwp_test frm_lwp_test = this.owner;
                // The worker state is typed as a SyncSource but cast to AlarmState, so it must be
                // an AlarmState whenever it is non-null.
                syncSource = frm_lwp_test.testState.workerState;
                if (syncSource == null) {
                    // A null worker state means there is nothing to step, so this button just
                    // closes the screen.
                    frm_lwp_test.finish();
                    return;
                } else if (((AlarmState) syncSource).hasPending()) {
                    ((AlarmState) syncSource).next(this.owner);
                    this.owner.updateResultView();
                    return;
                } else {
                    // When no actions remain, endTest(false) ends the test instead of advancing.
                    this.owner.endTest(false);
                    return;
                }
            default:
                frm_lwp_test frm_lwp_test2 = this.owner;
                syncSource = frm_lwp_test2.testState.workerState;
                if (syncSource == null) {
                    frm_lwp_test2.finish();
                    return;
                }
                ((AlarmState) syncSource).next(this.owner);
                this.owner.updateResultView();
                return;
        }
    }
}
