package app.ui.callbacks;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.frm_add_tour;
import com.nortedor.mpost.ui2.frm_course_main;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_lwp_test;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_order_show;
import com.nortedor.mpost.ui2.frm_trip_job;
import com.nortedor.mpost.ui2.frm_visitor_checkin;
import com.nortedor.mpost.ui2.mission.frm_mission_tasks;
import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;

/**
 * Button listener shared by many dialogs. The mode only chooses between dismiss(), cancel() or no
 * call. cancel() also triggers the dialog's OnCancelListener, and dismiss() does not.
 */
public final class DialogDismissListener
implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogDismissListener(int n) {
        this.mode = n;
    }

    /**
     * The which argument is never read, so every button in a dialog behaves the same.
     */
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.mode) {
            case 0: {
                int n2 = frm_mission_tasks.NO_RESULT;
                dialogInterface.dismiss();
                return;
            }
            // Modes 1 and 2 make no dialog call. A standard AlertDialog button still closes its
            // dialog after the click.
            case 1: {
                int n2 = frm_mission_tasks.NO_RESULT;
                return;
            }
            case 2: {
                int n2 = frm_tour_map.REQUEST_NONE;
                return;
            }
            case 3: {
                dialogInterface.cancel();
                return;
            }
            case 4: {
                dialogInterface.cancel();
                return;
            }
            case 5: {
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                dialogInterface.cancel();
                return;
            }
            case 7: {
                int n2 = frm_add_tour.DEFAULT_RESULT;
                dialogInterface.cancel();
                return;
            }
            case 8: {
                int n2 = frm_course_main.ZERO_INDEX;
                dialogInterface.cancel();
                return;
            }
            case 9: {
                int n2 = frm_course_main.ZERO_INDEX;
                dialogInterface.cancel();
                return;
            }
            case 10: {
                dialogInterface.cancel();
                return;
            }
            case 11: {
                int n2 = frm_event_main.NO_RESULT;
                dialogInterface.dismiss();
                return;
            }
            case 12: {
                int n2 = frm_event_main.NO_RESULT;
                dialogInterface.cancel();
                return;
            }
            case 13: {
                int n2 = frm_event_main.NO_RESULT;
                dialogInterface.cancel();
                return;
            }
            case 14: {
                int n2 = frm_lwp_test.NONE;
                dialogInterface.cancel();
                return;
            }
            case 15: {
                int n2 = frm_menu.REQUEST_NONE;
                dialogInterface.cancel();
                return;
            }
            case 16: {
                int n2 = frm_menu.REQUEST_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 17: {
                int n2 = frm_menu.REQUEST_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 18: {
                int n2 = frm_menu.REQUEST_NONE;
                dialogInterface.dismiss();
                return;
            }
            case 19: {
                int n2 = frm_order_show.DEFAULT_STATE;
                dialogInterface.dismiss();
                return;
            }
            case 20: {
                int n2 = frm_order_show.DEFAULT_STATE;
                dialogInterface.dismiss();
                return;
            }
            case 21: {
                int n2 = frm_trip_job.ZERO;
                dialogInterface.cancel();
                return;
            }
            case 22: {
                int n2 = frm_trip_job.ZERO;
                dialogInterface.cancel();
                return;
            }
            case 23: {
                int n2 = frm_trip_job.ZERO;
                dialogInterface.cancel();
                return;
            }
            case 24: {
                int n2 = frm_visitor_checkin.NO_VALUE;
                dialogInterface.cancel();
                return;
            }
            case 25: {
                int n2 = frm_campaign.DEFAULT_INDEX;
                dialogInterface.dismiss();
                return;
            }
            // Any mode above 25, or any negative mode, cancels.
            default: {
                int n2 = frm_campaign.DEFAULT_INDEX;
                dialogInterface.cancel();
                return;
            }
        }
    }
}
