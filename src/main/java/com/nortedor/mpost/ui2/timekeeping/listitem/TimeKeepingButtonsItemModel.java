/*
 * Carries the four click listeners for the activity and break start and end buttons, fixed at
 * construction. It also holds three flags: whether an activity is running, whether a break is
 * running, and whether breaks are offered. TimeKeepingButtonsViewHolder reads these at bind time
 * to choose which buttons to show.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class TimeKeepingButtonsItemModel extends ListItemModel {
    private View.OnClickListener activityStartOnClick;
    private View.OnClickListener activityEndButtonOnClick;
    private View.OnClickListener breakStartButtonOnClick;
    private View.OnClickListener breakEndButtonOnClick;
    private boolean activityActive;
    private boolean breakActive;
    private boolean breaksEnabled;

    public TimeKeepingButtonsItemModel(View.OnClickListener activityStartOnClick,
                                       View.OnClickListener activityEndButtonOnClick,
                                       View.OnClickListener breakStartButtonOnClick,
                                       View.OnClickListener breakEndButtonOnClick,
                                       boolean breaksEnabled) {
        super();
        this.activityStartOnClick = activityStartOnClick;
        this.activityEndButtonOnClick = activityEndButtonOnClick;
        this.breakStartButtonOnClick = breakStartButtonOnClick;
        this.breakEndButtonOnClick = breakEndButtonOnClick;
        // Neither an activity nor a break counts as running until setActiveButtons is called.
        this.activityActive = false;
        this.breakActive = false;
        this.breaksEnabled = breaksEnabled;
    }

    /**
     * Replaces all three flags together, including the breaksEnabled value from the constructor.
     * Nothing here notifies the view, so the change shows only when the item is bound again.
     */
    public void setActiveButtons(boolean activityActive, boolean breakActive, boolean breaksEnabled) {
        this.activityActive = activityActive;
        this.breakActive = breakActive;
        this.breaksEnabled = breaksEnabled;
    }

    public View.OnClickListener getActivityStartOnClick() {
        return activityStartOnClick;
    }

    public View.OnClickListener getActivityEndButtonOnClick() {
        return activityEndButtonOnClick;
    }

    public View.OnClickListener getBreakStartButtonOnClick() {
        return breakStartButtonOnClick;
    }

    public View.OnClickListener getBreakEndButtonOnClick() {
        return breakEndButtonOnClick;
    }

    public boolean isActivityActive() {
        return activityActive;
    }

    public boolean isBreakActive() {
        return breakActive;
    }

    public boolean areBreaksEnabled() {
        return breaksEnabled;
    }
}
