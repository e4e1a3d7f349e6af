/*
 * Holds four click listeners and three flags for the row of timekeeping buttons, and shows one
 * button of each start/end pair depending on whether an activity or a break is active. The creator
 * supplies the listeners once, and setActiveButtons updates the flags, which take effect when the
 * holder next binds. When breaks are disabled, the break pair and the spacer between the pairs are
 * hidden.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class TimeKeepingButtonsItem extends ListItem {

    private final View.OnClickListener activityStartOnClick;
    private final View.OnClickListener activityEndButtonOnClick;
    private final View.OnClickListener breakStartButtonOnClick;
    private final View.OnClickListener breakEndButtonOnClick;

    /**
     * These flags decide which button of each pair bind shows. Both start false in the
     * constructor, so a new row offers the start buttons.
     */
    private boolean activityActive;
    private boolean breakActive;
    private boolean breaksEnabled;

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_timekeeping_buttons;
    }

    @Override
    public TimeKeepingButtonsViewHolder getViewHolder(View v) {
        return new TimeKeepingButtonsViewHolder(v);
    }

    public TimeKeepingButtonsItem(
            View.OnClickListener activityStartOnClick,
            View.OnClickListener activityEndButtonOnClick,
            View.OnClickListener breakStartButtonOnClick,
            View.OnClickListener breakEndButtonOnClick,
            boolean breaksEnabled) {
        this.activityStartOnClick = activityStartOnClick;
        this.activityEndButtonOnClick = activityEndButtonOnClick;
        this.breakStartButtonOnClick = breakStartButtonOnClick;
        this.breakEndButtonOnClick = breakEndButtonOnClick;
        activityActive = false;
        breakActive = false;
        this.breaksEnabled = breaksEnabled;
    }

    /**
     * Replaces all three flags at once, including the breaksEnabled value given to the
     * constructor.
     */
    public void setActiveButtons(boolean activityActive, boolean breakActive, boolean breaksEnabled){
        this.activityActive = activityActive;
        this.breakActive = breakActive;
        this.breaksEnabled = breaksEnabled;
    }

    public boolean isActivityActive(){
        return activityActive;
    }

    public boolean isBreakActive(){
        return breakActive;
    }

    public boolean areBreaksEnabled(){ return breaksEnabled;}

    public static class TimeKeepingButtonsViewHolder extends ListItemAdapter3.ViewHolder<TimeKeepingButtonsItem>{

        private final TextView activityStartButton;
        private final TextView activityEndButton;
        private final TextView breakStartButton;
        private final TextView breakEndButton;
        private final View spacer;

        /**
         * Looks up the four button views and the spacer once for reuse by bind.
         */
        public TimeKeepingButtonsViewHolder(View v){
            super(v);
            activityStartButton = (TextView) v.findViewById(R.id.start_activity_textview);
            activityEndButton = (TextView) v.findViewById(R.id.end_activity_textview);
            breakStartButton = (TextView) v.findViewById(R.id.start_break_textview);
            breakEndButton = (TextView) v.findViewById(R.id.end_break_textview);
            spacer = v.findViewById(R.id.button_spacer);
        }

        @Override
        public void bind(TimeKeepingButtonsItem item) {
            // The activity pair is shown in every case: exactly one of start and end is visible,
            // start when no activity is active and end when one is.
            activityStartButton.setOnClickListener(item.activityStartOnClick);
            activityEndButton.setOnClickListener(item.activityEndButtonOnClick);
            activityStartButton.setVisibility((!item.isActivityActive())? View.VISIBLE: View.GONE);
            activityEndButton.setVisibility((item.isActivityActive())? View.VISIBLE: View.GONE);

            // Break listeners are only attached when breaks are enabled. Otherwise both break
            // buttons and the spacer are set to GONE, so a recycled row does not keep break
            // buttons from an earlier item.
            if(item.areBreaksEnabled()) {
                breakStartButton.setOnClickListener(item.breakStartButtonOnClick);
                breakEndButton.setOnClickListener(item.breakEndButtonOnClick);
                breakStartButton.setVisibility((!item.isBreakActive()) ? View.VISIBLE : View.GONE);
                breakEndButton.setVisibility((item.isBreakActive()) ? View.VISIBLE : View.GONE);
                spacer.setVisibility(View.VISIBLE);
            } else {
                breakStartButton.setVisibility(View.GONE);
                breakEndButton.setVisibility(View.GONE);
                spacer.setVisibility(View.GONE);
            }
        }
    }
}
