/*
 * Holds what the in-progress card shows for one action log: whether an activity, a break or
 * nothing is running, a details line, an icon, a timer-title resource, the start time and a
 * collapsed flag. setInProgress fills these from the log, looking up the contract, activity and
 * client for activity logs or the break template for break logs. stopInProgress clears them back
 * to the hidden state. The view holders read the getters at bind time, and getTimeElapsed supplies
 * the chronometer base.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.os.SystemClock;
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class InProgressCardItemModel extends ListItemModel {
    /**
     * Flags Stating whether a break or activity is in progress and being displayed
     */
    private static final int IN_PROGRESS_NONE = 0;
    private static final int IN_PROGRESS_BREAK = 1;
    private static final int IN_PROGRESS_ACTIVITY = 2;

    private String inProgressDetails;
    /**
     * Holds one of the three IN_PROGRESS_ values above; isVisible reports false only for
     * IN_PROGRESS_NONE.
     */
    private int inProgressState;
    private Date startTime;
    private int iconImageResId;
    private int inProgressTypeResId;
    /**
     * Collapsed state of the expanding card; it is reset to false each time a non-null log is
     * loaded.
     */
    private boolean truncated;

    public boolean isVisible() {
        return inProgressState != IN_PROGRESS_NONE;
    }

    public int getIconImageResId() {
        return iconImageResId;
    }

    public int getInProgressTypeResId() {
        return inProgressTypeResId;
    }

    public String getInProgressDetails() {
        return inProgressDetails;
    }

    /**
     * Converts the wall-clock start into the matching SystemClock.elapsedRealtime value, which a
     * Chronometer uses as its base. If the start was 90,000 ms ago and elapsedRealtime is now
     * 500,000, the result is 410,000 and the timer reads 00:01:30. Returns -1 when there is no
     * start time.
     */
    public long getTimeElapsed() {
        if (startTime != null) {
            long adjust = System.currentTimeMillis() - startTime.getTime();
            return SystemClock.elapsedRealtime() - adjust;
        }
        return -1;
    }

    public String getStartTimeString() {
        // Formats in 12-hour time with seconds, so 14:05:09 becomes "2:05:09 PM" in an English
        // locale; a new formatter is created on each call.
        return startTime != null ? new SimpleDateFormat("h:mm:ss a").format(startTime) : "";
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public void setInProgress(ActionLogDAE inProgressActionLog) throws Exception {
        if (inProgressActionLog != null) {
            this.startTime = inProgressActionLog.getStartDate();
            truncated = false;

            // Log types other than activity and break match neither branch, so the previous state,
            // details and icons stay as they were and only the start time and collapsed flag
            // change.
            if (inProgressActionLog.getLogType() == ActionLogDAE.LOG_TYPE_ACTIVITY) {
                ActivityContractDAE actContract = UserActivityManager.getContractFromId(inProgressActionLog.getLoggedActionId());
                if (actContract == null) {
                    // Clears the state before throwing, so the model is left hidden with a null
                    // start time even though startTime was just assigned.
                    stopInProgress();
                    Exception exc = new Exception(String.format("Contract with id %s was not found", inProgressActionLog.getLoggedActionId()));
                    Log.e(this.getClass().getName(), "setInProgress: ", exc);
                    throw exc;

                }
                ActivityDAE activity = UserActivityManager.getActivityFromId(actContract.getActivityId());
                ActivityClientDAE client = UserActivityManager.getClientFromId(actContract.getClientId());
                inProgressState = IN_PROGRESS_ACTIVITY;
                // Joins the client name (empty when the client is not found) and the activity name
                // (or the unknown-activity text when the activity is not found), with " - " as the
                // separator.
                inProgressDetails = Tools.Strings.combine(
                        client != null ? client.getName() : "",
                        activity != null ? activity.getName() : TranslationManager.getString(R.string.mpost_timekeeping_unknown_activity),
                        " - ");
                iconImageResId = R.drawable.ic_timekeeping_activity_black;
                inProgressTypeResId = R.string.mpost_timekeeping_activity_timer;
            } else if (inProgressActionLog.getLogType() == ActionLogDAE.LOG_TYPE_BREAK) {
                String breakId = inProgressActionLog.getLoggedActionId();
                // With a null or empty break id, the details show the generic on-break text.
                if (breakId != null && !breakId.isEmpty()) {
                    BreakTemplateDAE breakTemplate = DOMServices.BreakTemplate.getById(inProgressActionLog.getLoggedActionId());
                    String breakName = breakTemplate != null ? breakTemplate.getName() : null;
                    // A template that is missing or has an empty name falls back to the generic
                    // on-break text.
                    inProgressDetails = (breakTemplate == null || Tools.Strings.isEmpty(breakName)) ? TranslationManager.getString(R.string.mpost_timekeeping_on_break) : breakName;
                } else {
                    inProgressDetails = TranslationManager.getString(R.string.mpost_timekeeping_on_break);
                }
                inProgressState = IN_PROGRESS_BREAK;
                iconImageResId = R.drawable.ic_break_black;
                inProgressTypeResId = R.string.mpost_timekeeping_break_timer;
            }
        } else {
            stopInProgress();
        }
    }

    /**
     * Resets every displayed field; an icon id and type id of 0 make InProgressCardViewHolder set
     * no title text.
     */
    private void stopInProgress() {
        inProgressState = IN_PROGRESS_NONE;
        iconImageResId = 0;
        inProgressTypeResId = 0;
        inProgressDetails = "";
        startTime = null;
    }

    public InProgressCardItemModel() {
        stopInProgress();
    }
}
