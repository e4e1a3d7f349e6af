/*
 * Shows an in-progress activity or break as a card with a live timer and a details line that
 * either collapses to one line or expands to show the start time. The constructor finds the child
 * views and starts one chronometer. The chronometer's tick listener rewrites its text as
 * zero-padded hours, minutes and seconds, so bind only has to move the chronometer's base to the
 * model's start point. The collapsed state is stored in the model's truncated flag, so bind
 * restores it on a recycled view and each click flips both the views and that flag.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class ExpandingInProgressCardViewHolder extends ListItemView2<InProgressCardItemModel> {
    private final Chronometer chronometer;
    private final View topPadding;
    private final View topPaddingTimer;
    private final TextView detailsTextView;
    private final ImageView iconImageView;
    private final TextView startTimeLabel;
    private final TextView startTimeTextView;

    /**
     * Splits a millisecond duration into whole hours, minutes and seconds by subtracting the
     * larger units, then pads each value below ten with a zero. For example, 3,725,000 ms gives 1
     * h, leaving 125,000 ms for 2 min, then 5 s, so the result is "01:02:05". Hours of 100 or more
     * print all their digits.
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

    public ExpandingInProgressCardViewHolder(View view) {
        super(view);
        iconImageView = (ImageView) view.findViewById(R.id.activity_item_icon);
        detailsTextView = (TextView) view.findViewById(R.id.activity_details);
        startTimeLabel = (TextView) view.findViewById(R.id.start_time_label);
        startTimeTextView = (TextView) view.findViewById(R.id.start_time_textview);
        topPadding = view.findViewById(R.id.top_padding);
        topPaddingTimer = view.findViewById(R.id.top_padding_timer);
        chronometer = (Chronometer) view.findViewById(R.id.timer_chronometer);

        // Runs on every tick and replaces the chronometer's own text, so the display always uses
        // the HH:MM:SS form from getTimeText.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                chronometer.setText(getTimeText(SystemClock.elapsedRealtime() - chronometer.getBase()));
            }
        });
        // Started once here; later binds only change the base, which the running chronometer reads
        // on its next tick.
        chronometer.start();

    }

    @Override
    public void bind(final InProgressCardItemModel viewModel) {
        iconImageView.setImageResource(viewModel.getIconImageResId());
        detailsTextView.setText(viewModel.getInProgressDetails());
        startTimeTextView.setText(viewModel.getStartTimeString());
        chronometer.setBase(viewModel.getTimeElapsed());
        // Writes the text at once so a recycled card does not show the previous item's time until
        // the next tick.
        chronometer.setText(getTimeText(SystemClock.elapsedRealtime() - chronometer.getBase()));
        boolean truncated = viewModel.isTruncated();
        detailsTextView.setMaxLines(truncated ? 1 : 20);
        startTimeLabel.setVisibility(truncated ? View.GONE : View.VISIBLE);
        startTimeTextView.setVisibility(truncated ? View.GONE : View.VISIBLE);
        topPadding.setVisibility(truncated ? View.VISIBLE : View.GONE);
        topPaddingTimer.setVisibility(truncated ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag from the model captured by this bind, so each click toggles in
                // the opposite direction to the one before.
                if (viewModel.isTruncated()) {
                    detailsTextView.setMaxLines(20);
                    startTimeLabel.setVisibility(View.VISIBLE);
                    startTimeTextView.setVisibility(View.VISIBLE);
                    topPadding.setVisibility(View.GONE);
                    topPaddingTimer.setVisibility(View.GONE);

                    viewModel.setTruncated(false);
                } else {
                    detailsTextView.setMaxLines(1);
                    startTimeLabel.setVisibility(View.GONE);
                    startTimeTextView.setVisibility(View.GONE);
                    topPadding.setVisibility(View.VISIBLE);
                    topPaddingTimer.setVisibility(View.VISIBLE);

                    viewModel.setTruncated(true);
                }
            }
        });
    }


}
