/*
 * Model for a card that shows the action currently running, either an activity or a break, with an
 * icon, a details text, the start time and a live timer. setInProgress fills the fields from an
 * action log or clears them through stopInProgress, and the card counts as visible only while its
 * state is not none. The holder's chronometer starts in the constructor and rewrites its own text
 * on each tick. Bind moves the chronometer's base so the count matches the wall-clock time since
 * the log started. Tapping the card toggles an expanded layout, and the result is stored in the
 * item's truncated flag.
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

public class ExpandingInProgressCardItem extends ListItem {

    /**
     * The card is in exactly one of these states, and isVisible treats any state other than NONE
     * as visible.
     */
    private static final int IN_PROGRESS_NONE = 0;
    private static final int IN_PROGRESS_BREAK = 1;
    private static final int IN_PROGRESS_ACTIVITY = 2;

    private int inProgressState;
    private Date startTime;
    private int iconImageResId;
    private int inProgressTypeResId;
    private String inProgressDetails;
    private boolean truncated;

    public boolean isVisible()
    {
        return inProgressState != IN_PROGRESS_NONE;
    }

    /**
     * Converts the wall-clock start into the SystemClock.elapsedRealtime timebase that Chronometer
     * uses. For example, with elapsedRealtime at 1,000,000 and a start 90,000 ms ago, the base is
     * 910,000, and the chronometer then counts 90 s, shown as 00:01:30. The method returns -1 when
     * there is no start time.
     */
    public long getTimeElapsed() {
        return startTime != null ?
            SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startTime.getTime())
            : -1;
    }

    public String getStartTimeString() {
        if(startTime != null ) {
            // No locale is passed, so the default locale applies. The pattern gives a 12-hour time
            // with seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a");
            return sdf.format(startTime);
        }
        return "";
    }


    /**
     * A null log clears the card. If an activity's contract is not found, the card is cleared, the
     * error is logged and the exception is thrown. For other log types, only startTime and
     * truncated change, and the previous state and texts stay.
     */
    public void setInProgress(ActionLogDAE actionLog) throws Exception  {
        if(actionLog != null) {
            startTime = actionLog.getStartDate();
            // Each new in-progress log starts with the card expanded.
            truncated = false;

            if (actionLog.getLogType() == ActionLogDAE.LOG_TYPE_ACTIVITY) {
                ActivityContractDAE contract = UserActivityManager.getContractFromId(actionLog.getLoggedActionId());
                if (contract == null) {
                    // The card is cleared before the throw, so the card ends up hidden instead of
                    // keeping data from an earlier action.
                    stopInProgress();
                    String error = String.format("Contract with id %s was not found", actionLog.getLoggedActionId());
                    Exception e = new Exception(error);
                    Log.e(getClass().getName(), "setInProgress: ", e);
                    throw e;
                }

                ActivityDAE activityDAE = UserActivityManager.getActivityFromId(contract.getActivityId());
                ActivityClientDAE activityClient = UserActivityManager.getClientFromId(contract.getClientId());

                inProgressState = IN_PROGRESS_ACTIVITY;
                // A missing client contributes an empty string, and a missing activity contributes
                // the translated unknown-activity text.
                inProgressDetails = Tools.Strings.combine(
                        activityClient != null ? activityClient.getName() : "",
                        activityDAE != null ? activityDAE.getName() : TranslationManager.getString(R.string.mpost_timekeeping_unknown_activity),
                        " - "
                );
                iconImageResId = R.drawable.ic_timekeeping_activity_black;
                inProgressTypeResId = R.string.mpost_timekeeping_activity_timer;
            } else if (actionLog.getLogType() == ActionLogDAE.LOG_TYPE_BREAK) {
                String breakName = actionLog.getLoggedActionId();
                // The generic on-break text is the default. It is replaced only when the id is
                // non-empty and the matching template has a non-empty name.
                inProgressDetails = TranslationManager.getString(R.string.mpost_timekeeping_on_break);
                if(breakName != null && !breakName.isEmpty()) {
                    BreakTemplateDAE breakTemplate = DOMServices.BreakTemplate.getById(actionLog.getLoggedActionId());
                    breakName = breakTemplate != null ? breakTemplate.getName() : null;

                    inProgressDetails = breakTemplate == null || Tools.Strings.isEmpty(breakName)? TranslationManager.getString(R.string.mpost_timekeeping_on_break): breakName;
                }

                inProgressState = IN_PROGRESS_BREAK;
                iconImageResId = R.drawable.ic_break_black;
                inProgressTypeResId = R.string.mpost_timekeeping_break_timer;
            }
        }
        else{
            stopInProgress();
        }
    }

    /**
     * Resets the display fields and the state to NONE but leaves truncated unchanged.
     */
    private void stopInProgress()
    {
        inProgressState = IN_PROGRESS_NONE;
        iconImageResId = 0;
        inProgressTypeResId = 0;
        inProgressDetails = "";
        startTime = null;
    }

    public ExpandingInProgressCardItem()
    {
        // A new card starts cleared, so it is hidden until setInProgress receives a log.
        stopInProgress();
    }

    public static class ExpandingInProgressCardViewHolder extends ListItemAdapter3.ViewHolder<ExpandingInProgressCardItem> {

        private final ImageView iconImageView;
        private final TextView detailsTextView;
        private final TextView startTimeTextView;
        private final TextView startTimeLabel;
        private final Chronometer chronometer;
        private final View topPadding;
        private final View topPaddingTimer;


        public ExpandingInProgressCardViewHolder(View view) {
            super(view);

            iconImageView = view.findViewById(R.id.activity_item_icon);
            detailsTextView = view.findViewById(R.id.activity_details);
            startTimeLabel = view.findViewById(R.id.start_time_label);
            startTimeTextView = view.findViewById(R.id.start_time_textview);
            topPadding = view.findViewById(R.id.top_padding);
            topPaddingTimer = view.findViewById(R.id.top_padding_timer);
            chronometer = view.findViewById(R.id.timer_chronometer);
            // On each tick the listener replaces the chronometer's text with the zero-padded
            // hours:minutes:seconds form computed from its base.
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    cArg.setText(getTimeText(SystemClock.elapsedRealtime() - cArg.getBase()));
                }
            });
            // The chronometer runs from construction, and bind only moves its base.
            chronometer.start();
        }

        /**
         * Splits the milliseconds into whole hours, minutes and seconds and pads each field below
         * 10 with a zero. For example, 3,725,000 gives 1 h, 2 min and 5 s, which is "01:02:05".
         * Hours of 100 or more print all their digits.
         */
        private String getTimeText(long elapsedMillis) {
            int hours = (int) (elapsedMillis / (3600 * 1000));
            int remaining = (int) (elapsedMillis - hours * 3600 * 1000);
            int minutes = remaining / (60 * 1000);
            remaining = remaining - minutes * 60 * 1000;
            int seconds = remaining / 1000;


            String hoursString = (hours < 10 ? "0" + hours : hours + "");
            String minutesString = (minutes < 10 ? "0" + minutes : minutes + "");
            String secondsString = (seconds < 10 ? "0" + seconds : seconds + "");

            return hoursString + ":" + minutesString + ":" + secondsString;
        }

        @Override
        public void bind(final ExpandingInProgressCardItem viewModel) {
            hideItem(!viewModel.isVisible());

            iconImageView.setImageResource(viewModel.iconImageResId);
            detailsTextView.setText(viewModel.inProgressDetails);
            startTimeTextView.setText(viewModel.getStartTimeString());
            // The text is set right after the base so the correct count shows before the next tick
            // arrives.
            chronometer.setBase(viewModel.getTimeElapsed());
            chronometer.setText(getTimeText(SystemClock.elapsedRealtime() - chronometer.getBase()));
            // The truncated flag drives five views. The collapsed form shows one line of details,
            // hides the start time and shows both top padding views, and the expanded form does
            // the opposite.
            detailsTextView.setMaxLines(viewModel.truncated ? 1 : 20);
            startTimeLabel.setVisibility(viewModel.truncated ? View.GONE : View.VISIBLE);
            startTimeTextView.setVisibility(viewModel.truncated ? View.GONE : View.VISIBLE);
            topPadding.setVisibility(viewModel.truncated ? View.VISIBLE : View.GONE);
            topPaddingTimer.setVisibility(viewModel.truncated ? View.VISIBLE : View.GONE);

            // The click changes the views directly and mirrors the change in viewModel.truncated,
            // so a later bind of this item shows the same layout.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewModel.truncated) {
                        detailsTextView.setMaxLines(20);
                        startTimeLabel.setVisibility(View.VISIBLE);
                        startTimeTextView.setVisibility(View.VISIBLE);
                        topPadding.setVisibility(View.GONE);
                        topPaddingTimer.setVisibility(View.GONE);
                        viewModel.truncated = false;
                    } else {
                        detailsTextView.setMaxLines(1);
                        startTimeLabel.setVisibility(View.GONE);
                        startTimeTextView.setVisibility(View.GONE);
                        topPadding.setVisibility(View.VISIBLE);
                        topPaddingTimer.setVisibility(View.VISIBLE);
                        viewModel.truncated = true;
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_timekeeping_activity_inprogress_expandable;
    }

    @Override
    public ExpandingInProgressCardViewHolder getViewHolder(View view) {
        return new ExpandingInProgressCardViewHolder(view);
    }
}
