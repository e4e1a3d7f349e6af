/*
 * Click handler that confirms the chosen activity. It refuses while a break cannot be started and
 * ends any running or unknown break. It then writes a new action log for the contract, queues
 * uploads for it and for the session shift, and broadcasts a shift change. Finally it closes the
 * screen with RESULT_OK.
 */
package app.timekeeping;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.model4.ActionLog;
import app.model4.Session;
import app.model4.ShiftInfo;
import app.sync.AppBootstrap;
import app.sync.BreakManager;
import app.sync.SessionManager;
import app.sync.ShiftManager;
import app.sync.TranslationManager;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.nortedor.mpost.queued.action.LoadSessionShiftQAE;
import com.nortedor.mpost.queued.action.StartUserActivityQAE;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_confirm;

import java.util.Date;

public final class ConfirmSubmitListener implements View.OnClickListener {

    public final frm_timekeeping_activity_confirm activity;

    public ConfirmSubmitListener(frm_timekeeping_activity_confirm activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        //GUARD AGAINST INVALID FLOWS
        if (!BreakManager.canStartBreak()) {
           // Returning here leaves the screen open with no result.
           Toast.makeText(activity, TranslationManager.getTranslation(StringIds.mpost_menu_cannot_dothat_in_break), Toast.LENGTH_SHORT).show();
           return;
        }
        String contractId = activity.viewModel.contractId;
        Context context = AppBootstrap.appContext;
        ShiftInfo shiftInfo = ShiftManager.getCurrentShift(context);
        // An unknown break status is treated like being in a break, so the break is ended in
        // either case before the new activity is logged.
        if (!shiftInfo.breakStatusKnown || shiftInfo.inBreak) {
            BreakManager.endBreak(null);
        }
        Session worker = SessionManager.getSession();
        // Without an app context or a session nothing is logged or queued, but the screen still
        // finishes with RESULT_OK below.
        if (context != null && worker != null) {
            Date stateDate = StringUtils.getServerDate(context);

            String logId = StringUtils.generateId();
            // One server date serves as both start and state date, while the end date and server
            // id are left null.
            ActionLog actionLog = new ActionLog(0);
            actionLog.logId = logId;
            actionLog.loggedAction = contractId;
            actionLog.startDate = stateDate;
            actionLog.endDate = null;
            actionLog.stateDate = stateDate;
            actionLog.serverId = null;
            actionLog.logType = 1;
            // The row is inserted before the upload that is given the same logId is queued.
            actionLog.insertFromContext(context);

            MPostHelper.requestUpload(new StartUserActivityQAE(logId));
            MPostHelper.requestUpload(new LoadSessionShiftQAE(worker.id, SessionManager.nextSequence()));
            StringUtils.sendBroadcast(context, "Broadcast.SHIFTINFO_CHANGE", null);
        }

        activity.setResult(Activity.RESULT_OK);
        activity.finish();

    }
}
