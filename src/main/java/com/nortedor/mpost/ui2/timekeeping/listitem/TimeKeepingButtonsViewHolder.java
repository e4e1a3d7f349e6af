/*
 * Shows the start or end button for activities, and for breaks when breaks are enabled, according
 * to a TimeKeepingButtonsItemModel.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;

public class TimeKeepingButtonsViewHolder extends ActivityItemViewHolder{
    private final TextView activityStartButton;
    private final TextView activityEndButton;
    private final TextView breakStartButton;
    private final TextView breakEndButton;
    private final View spacer;

    public TimeKeepingButtonsViewHolder(View view) {
        super(view);
        activityStartButton = (TextView) view.findViewById(R.id.start_activity_textview);
        activityEndButton = (TextView) view.findViewById(R.id.end_activity_textview);
        breakStartButton = (TextView) view.findViewById(R.id.start_break_textview);
        breakEndButton = (TextView) view.findViewById(R.id.end_break_textview);
        spacer = view.findViewById(R.id.button_spacer);
    }

    public void bind(TimeKeepingButtonsItemModel viewModel){
        activityStartButton.setOnClickListener(viewModel.getActivityStartOnClick());
        activityEndButton.setOnClickListener(viewModel.getActivityEndButtonOnClick());
        // Exactly one of the two activity buttons is visible: the end button while an activity
        // runs, the start button otherwise.
        activityStartButton.setVisibility( viewModel.isActivityActive() ? View.GONE : View.VISIBLE);
        activityEndButton.setVisibility( viewModel.isActivityActive() ? View.VISIBLE : View.GONE);

        // When breaks are enabled, the break pair follows the same start/end rule as the activity
        // pair and the spacer separating the pairs is shown.
        if(viewModel.areBreaksEnabled()){

            breakStartButton.setOnClickListener(viewModel.getBreakStartButtonOnClick());
            breakEndButton.setOnClickListener(viewModel.getBreakEndButtonOnClick());
            breakStartButton.setVisibility( viewModel.isBreakActive() ? View.GONE : View.VISIBLE);
            breakEndButton.setVisibility( viewModel.isBreakActive() ? View.VISIBLE : View.GONE);
            spacer.setVisibility(View.VISIBLE);
        }else{
            // Listeners are not touched on this path, so the hidden break buttons keep whatever
            // listeners an earlier bind gave them.
            breakStartButton.setVisibility(View.GONE);
            breakEndButton.setVisibility(View.GONE);
            spacer.setVisibility(View.GONE);
        }
    }
}
