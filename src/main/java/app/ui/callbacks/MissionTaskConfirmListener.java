/*
 * Answers the Yes button of a mission-task confirmation dialog by opening the activity's
 * skip-reason flow for the stored task key and flag, with false as the third argument. Mode 0 and
 * every other mode make this same call.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.mission.frm_mission_tasks;

public final class MissionTaskConfirmListener
implements DialogInterface.OnClickListener {
    public final int mode;
    public final boolean checkoutFlag;
    public final frm_mission_tasks activity;
    public final String taskKey;

    public MissionTaskConfirmListener(frm_mission_tasks activity, String taskKey, boolean checkoutFlag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.taskKey = taskKey;
        this.checkoutFlag = checkoutFlag;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                this.activity.startSkipReason(this.taskKey, this.checkoutFlag, false);
                return;
            }
            case 0: 
        }
        this.activity.startSkipReason(this.taskKey, this.checkoutFlag, false);
    }
}
