/*
 * Keeps the state of the single running timer, either an activity or a break, and shows it as a
 * card with a live clock. setInProgress turns a logged action into a state, label and icon
 * resources, a details line and a start time. When nothing runs, it clears them through
 * stopInProgress. The view holder reads these fields in bind, hides the card in the empty state
 * and sets the chronometer base from getTimeElapsed, while its tick listener rewrites the text as
 * hours:minutes:seconds.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.UserActivityManager;
import com.nortedor.mpost.dataaccess.dom.ActionLogDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityClientDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityContractDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.dataaccess.dom.BreakTemplateDAE;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.shared.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InProgressCardItem extends ListItem {

    /**
     * Client and activity names for an activity, or the break name or generic on-break text for a
     * break.
     */
    private String inProgressDetails;
    private int inProgressTypeResId;
    private int iconImageResId;
    private int inProgressState;
    private Date startTime;

    public boolean isVisible() {
        return inProgressState  != IN_PROGRESS_NONE;
    }

    /**
     * Returns a point on the SystemClock.elapsedRealtime clock, not a duration: the wall-clock
     * time since the start is subtracted from the current realtime. With a start 5 minutes ago and
     * elapsedRealtime at 1,000,000 ms the result is 700,000, which as a chronometer base shows
     * 00:05:00. Returns -1 when no start time is set.
     */
    public long getTimeElapsed() {
        return (startTime != null)?(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startTime.getTime())):-1;
    }

    /**
     * Example output: 9:05:07 PM; empty when nothing is running.
     */
    public String getStartTimeString() {
       return (startTime != null) ? new SimpleDateFormat("h:mm:ss a").format(startTime) : "";
    }

    /**
     * A null log clears the card. startTime is set before the type check, so a type that is
     * neither activity nor break keeps the earlier state and details with the new start time.
     */
    public void setInProgress(ActionLogDAE loggedActivity) throws Exception {
        if(loggedActivity != null) {
            startTime = loggedActivity.getStartDate();

            if(loggedActivity.getLogType() == ActionLogDAE.LOG_TYPE_ACTIVITY) {
                ActivityContractDAE contractDAE = UserActivityManager.getContractFromId(loggedActivity.getLoggedActionId());

                // The card is reset before the throw, so a caller that catches the exception is
                // left with a hidden card, not a half-filled one.
                if(contractDAE == null){
                    stopInProgress();

                    Exception exception = new Exception(String.format("Contract with id %s was not found", loggedActivity.getLoggedActionId()));
                    Log.e(getClass().getName(), "setInProgress: ", exception);
                    throw exception;
                }

                ActivityDAE activity = UserActivityManager.getActivityFromId(contractDAE.getActivityId());
                ActivityClientDAE client = UserActivityManager.getClientFromId(contractDAE.getClientId());

                inProgressState = IN_PROGRESS_ACTIVITY;
                // A missing client gives an empty client part, and a missing activity gives the
                // translated unknown-activity text.
                String clientName = client != null ? client.getName() : "";
                String activityName = activity != null ? activity.getName(): TranslationManager.getString(R.string.mpost_timekeeping_unknown_activity);
                inProgressDetails = Tools.Strings.combine(clientName, activityName, " - ");
                iconImageResId = R.drawable.ic_timekeeping_activity_black;
                inProgressTypeResId = R.string.mpost_timekeeping_activity_timer;
            } else if(loggedActivity.getLogType() == ActionLogDAE.LOG_TYPE_BREAK) {
                // With no id, the details show the generic on-break text.
                if(loggedActivity.getLoggedActionId() != null && !loggedActivity.getLoggedActionId().isEmpty()) {
                    // A missing template or an empty name also falls back to the on-break text.
                    BreakTemplateDAE breakTemplate = DOMServices.BreakTemplate.getById(loggedActivity.getLoggedActionId());
                    String breakName = breakTemplate != null ? breakTemplate.getName() : null;
                    inProgressDetails = breakTemplate == null || Tools.Strings.isEmpty(breakName)
                            ? TranslationManager.getString(R.string.mpost_timekeeping_on_break) : breakName;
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
     * Zero resource ids and a null start time make isVisible false and getTimeElapsed return -1.
     */
    private void stopInProgress(){
        inProgressState = IN_PROGRESS_NONE;
        iconImageResId = 0;
        inProgressTypeResId = 0;
        inProgressDetails = "";
        startTime = null;
    }

    private static final int IN_PROGRESS_NONE = 0;
    private static final int IN_PROGRESS_BREAK = 1;
    private static final int IN_PROGRESS_ACTIVITY =  2;

    public InProgressCardItem(){
        stopInProgress();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_timekeeping_activity_inprogress_card;
    }

    @Override
    public InProgressCardViewHolder getViewHolder(View v) {
        return new InProgressCardViewHolder(v);
    }

    public static class InProgressCardViewHolder extends ListItemAdapter3.ViewHolder<InProgressCardItem>{

        private final Chronometer chronometer;
        private final TextView activityName;
        private final TextView activityDetails;
        private final ImageView iconImageView;

        /**
         * The chronometer is started once here and bind only moves its base, so a recycled holder
         * keeps ticking for whichever item it shows.
         */
        public InProgressCardViewHolder(View itemView) {
            super(itemView);
            iconImageView = (ImageView) itemView.findViewById(R.id.activity_item_icon);
            activityName = (TextView) itemView.findViewById(R.id.activity_name);
            activityDetails = (TextView) itemView.findViewById(R.id.details_textview);

            chronometer = (Chronometer) itemView.findViewById(R.id.timer_chronometer);
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                long elapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
                String timeText = getTimeText((long) elapsed);
                chronometer.setText(timeText);
                }
            });

            chronometer.start();
        }

        /**
         * Hours are not wrapped at 24 and leftover milliseconds are dropped. For 3,725,000 ms: 1
         * hour leaves 125,000, 2 minutes leave 5,000, then 5 seconds, giving 01:02:05.
         */
        private String getTimeText(long elapsedMilliseconds) {
            String timeString = "";

            long millisecondsRemainder = elapsedMilliseconds;
            int hours = (int) (elapsedMilliseconds/(1000 * 60 * 60));
            millisecondsRemainder = millisecondsRemainder - (hours * (1000 * 60 * 60));
            int minutes = (int) (millisecondsRemainder) /(1000 * 60);
            millisecondsRemainder = millisecondsRemainder - (minutes * (1000 * 60));
            int seconds = (int)(millisecondsRemainder/1000);

            timeString = ((hours<10)?"0" + hours:hours + "") + ":";
            timeString += ((minutes<10)?"0" + minutes:minutes + "") + ":";
            timeString += (seconds<10)?"0" + seconds:seconds + "";

            return timeString;
        }

        @Override
        public void bind(InProgressCardItem item) {
            hideItem(!item.isVisible());

            // A zero resource id gives null text, so the label is blank in the empty state.
            String typeString = (item.inProgressTypeResId > 0)? TranslationManager.getString(item.inProgressTypeResId): null;

            activityName.setText(typeString);
            iconImageView.setImageResource(item.iconImageResId);
            activityDetails.setText(item.inProgressDetails);
            chronometer.setBase(item.getTimeElapsed());

            // Sets the text at once so the time shows before the next tick.
            long elapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
            String timeText = getTimeText((long) elapsed);
            chronometer.setText(timeText);
        }
    }
}
