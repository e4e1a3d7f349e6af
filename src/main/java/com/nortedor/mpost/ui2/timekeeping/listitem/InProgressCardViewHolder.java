/*
 * Shows an in-progress activity or break as a fixed card with a title naming the timer type, an
 * icon, the details line and a live timer. As in the expanding card, the constructor starts one
 * chronometer whose tick listener writes zero-padded hours, minutes and seconds. bind then only
 * resets the base from the model's getTimeElapsed.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class InProgressCardViewHolder extends ListItemView2<InProgressCardItemModel> {
    private final Chronometer chronometer;
    private final TextView activityDetails;
    private final ImageView iconImageView;
    private final TextView activityName;

    /**
     * Uses the same arithmetic and format as the expanding card's getTimeText; for example, 61,000
     * ms gives 0 h, 1 min and 1 s, so "00:01:01".
     */
    private String getTimeText(long msDuration) {
        int hours = (int) (msDuration / (1000 * 60 * 60));
        int minutes = (int) (msDuration - (1000 * 60 * 60 * hours)) / (1000 * 60);
        int seconds = (int) (msDuration - (1000 * 60 * 60 * hours) - (1000 * 60 * minutes)) / 1000;

        String timeString = "";
        timeString += hours < 10 ? "0" + hours : hours + "";
        timeString += ":" + (minutes < 10 ? "0" + minutes : minutes + "");
        timeString += ":" + (seconds < 10 ? "0" + seconds : seconds + "");
        return timeString;
    }

    public InProgressCardViewHolder(View view) {
        super(view);

        iconImageView = (ImageView) view.findViewById(R.id.activity_item_icon);
        activityName = (TextView) view.findViewById(R.id.activity_name);
        activityDetails = (TextView) view.findViewById(R.id.details_textview);
        chronometer = (Chronometer) view.findViewById(R.id.timer_chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                chronometer.setText(getTimeText(SystemClock.elapsedRealtime() - chronometer.getBase()));
            }
        });
        chronometer.start();
    }

    @Override
    public void bind(InProgressCardItemModel viewModel) {
        int activityNameResId = viewModel.getInProgressTypeResId();
        // A type id of 0, as set when nothing is in progress, yields null text instead of a
        // translation lookup.
        String activityNameStr = activityNameResId > 0 ? TranslationManager.getString(activityNameResId) : null;
        activityName.setText(activityNameStr);
        iconImageView.setImageResource(viewModel.getIconImageResId());
        activityDetails.setText(viewModel.getInProgressDetails());
        chronometer.setBase(viewModel.getTimeElapsed());
        // Sets the text immediately so the new base shows before the next tick.
        chronometer.setText(getTimeText(SystemClock.elapsedRealtime() - chronometer.getBase()));
    }
}
