package app.ui.callbacks;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.mission.frm_mission_tasks;

/**
 * Both modes behave identically: they open the skip-reason screen for taskKey with checkoutFlag
 * and false. The button index is ignored.
 */
public final class MissionTaskConfirmListener
implements DialogInterface.OnClickListener {
    public final int mode;
    public final boolean checkoutFlag;
    public final frm_mission_tasks activity;
    public final String taskKey;

    public MissionTaskConfirmListener(frm_mission_tasks frm_mission_tasks2, String string2, boolean bl, int n) {
        this.mode = n;
        this.activity = frm_mission_tasks2;
        this.taskKey = string2;
        this.checkoutFlag = bl;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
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
