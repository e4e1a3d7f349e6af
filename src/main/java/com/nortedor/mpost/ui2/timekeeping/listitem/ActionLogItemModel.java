/*
 * Turns one ActionLogDAE record into the text and icon a log row shows. For an activity log it
 * looks up the contract by the logged id, then the contract's client and activity, and builds a
 * "client - activity" title. For a break log it uses the break template's name. The start and end
 * dates are formatted as clock times, and their difference becomes an hours:minutes:seconds total.
 * Each model starts truncated, and ActionLogViewHolder flips that flag when the row is tapped.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.util.Log;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.UserActivityManager;
import com.nortedor.mpost.dataaccess.dom.ActionLogDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityClientDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityContractDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.dataaccess.dom.BreakTemplateDAE;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;
import com.nortedor.shared.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionLogItemModel extends ListItemModel{

    private int iconImageResId;
    private String logTitle;
    private String logTotalTime;
    /**
     * Shared with the view holder: true shows the compact row, and the holder's click listener
     * changes it so a rebound row keeps the user's choice.
     */
    private boolean truncated;
    private String startTime;
    private String endTime;

    public int getIconImageResId() {
        return iconImageResId;
    }

    public String getLogTitle() {
        return logTitle;
    }

    public String getLogTotalTime() {
        return logTotalTime;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public ActionLogItemModel(ActionLogDAE action) {
        if (action.getLogType() == ActionLogDAE.LOG_TYPE_ACTIVITY) {
            ActivityContractDAE contractDAE = UserActivityManager.getContractFromId(action.getLoggedActionId());
            iconImageResId = R.drawable.ic_timekeeping_activity_black;

            // These translated "unknown" strings stay in the title whenever a lookup fails, so the
            // title is always filled for activity logs.
            String clientName = TranslationManager.getString(R.string.mpost_timekeeping_unknown_client);
            String activityName = TranslationManager.getString(R.string.mpost_timekeeping_unknown_activity);

            if (contractDAE != null) {

                ActivityClientDAE clientDAE = UserActivityManager.getClientFromId(contractDAE.getClientId());
                ActivityDAE activityDAE = UserActivityManager.getActivityFromId(contractDAE.getActivityId());

                // A missing client or a client with an empty name is logged as an error and does
                // not stop the constructor. The activity lookup below follows the same rule.
                if (clientDAE == null || Tools.Strings.isEmpty(clientDAE.getName())) {
                    Log.e(getClass().getName(), "ActionLogItemModel: " + String.format("Client with id %s was not found", contractDAE.getClientId()));
                } else {
                    clientName = clientDAE.getName();
                }

                if (activityDAE == null || Tools.Strings.isEmpty(activityDAE.getName())) {
                    Log.e(getClass().getName(), "ActionLogItemModel: " + String.format("Activity with id %s was not found", contractDAE.getActivityId()));
                } else {
                    activityName = activityDAE.getName();
                }
            } else {
                Log.e(getClass().getName(), "ActionLogItemModel: " + String.format("Contract with id %s was not found", action.getLoggedActionId()));
            }

            logTitle = String.format("%s - %s", clientName, activityName);
        } else if (action.getLogType() == ActionLogDAE.LOG_TYPE_BREAK) {
            iconImageResId = R.drawable.ic_break_black;
            String loggedActionId = action.getLoggedActionId();
            if (loggedActionId != null) {
                BreakTemplateDAE template = DOMServices.BreakTemplate.getById(loggedActionId);
                logTitle = template != null ? template.getName() : TranslationManager.getString(R.string.mpost_timekeeping_break);
            }
        }


        // 12-hour clock with an AM/PM marker in the default locale, e.g. "3:05:09 PM".
        DateFormat df = new SimpleDateFormat("h:mm:ss a");

        startTime = df.format(action.getStartDate());
        endTime = df.format(action.getEndDate());

        logTotalTime = calculateTotalTimeString(action.getStartDate(), action.getEndDate());
        truncated = true;
    }

    /**
     * Splits the gap between the two dates into fields by integer division. For example, 3,725,000
     * ms gives 3725 s, so seconds = 5; 62 min, so minutes = 2; and 1 hour, giving "01:02:05".
     * Hours are not wrapped into days, so 26 hours shows as "26:00:00".
     */
    private String calculateTotalTimeString(Date startTime, Date endTime) {
        long durationSeconds = 0;
        long stopWatchMilis = endTime.getTime() - startTime.getTime();
        durationSeconds = stopWatchMilis / 1000;
        long seconds = durationSeconds % 60;
        durationSeconds = stopWatchMilis / (1000 * 60);
        long minutes = durationSeconds % 60;
        durationSeconds = stopWatchMilis / (1000 * 60 * 60);
        long hours = durationSeconds; // %24 if needs to show days too
        String totalTime = String.format("%s:%s:%s", String.format("%02d", hours), String.format("%02d", minutes), String.format("%02d", seconds));
        return totalTime;
    }
}
