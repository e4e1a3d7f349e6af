/*
 * Handles the week navigation buttons: direction 0 moves to the previous week and any other value
 * to the next. It shifts the view model's weekStart by seven days and reloads.
 */
package app.schedule;

import android.view.View;

import com.nortedor.mpost.ui2.schedule.frm_schedule;

import java.util.Calendar;

public final class WeekNavClickListener implements View.OnClickListener {
    public final int direction;
    public final frm_schedule fragment;

    public WeekNavClickListener(frm_schedule schedule, int direction) {
        this.direction = direction;
        this.fragment = schedule;
    }

    @Override
    public final void onClick(View view) {
        switch (direction) {
            case 0: {
                // Both buttons stay disabled until the load finishes; ScheduleUiCallback enables
                // them again when the new week's items arrive.
                this.fragment.setButtonsEnabled(false, false);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(this.fragment.viewModel.weekStart);
                // Stepping seven days keeps the weekday and the time of day; a Monday start at
                // 09:15 goes to the previous Monday at 09:15.
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                this.fragment.viewModel.loadWeek(calendar.getTime());
                return;
            }
            default: {
                this.fragment.setButtonsEnabled(false, false);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(this.fragment.viewModel.weekStart);
                calendar.add(Calendar.DAY_OF_MONTH, 7);
                this.fragment.viewModel.loadWeek(calendar.getTime());
                return;
            }
        }
    }
}
