/*
 * Click handler for the alarm confirm screen's buttons that records the chosen answer on the
 * activity and then finishes the alarm.
 */
package app.alarm2;

import android.view.View;

import com.nortedor.valviro.ui.LWPAlarmConfirmActivity;

public final class AlarmButtonListener implements View.OnClickListener {

    public final int action;
    public final LWPAlarmConfirmActivity activity;

    public AlarmButtonListener(LWPAlarmConfirmActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Action 0 stores answer 1 and any other action stores 2; the answer is always set before
        // finishAlarm is called.
        switch (action) {
            case 0:
                activity.answer = 1;
                activity.finishAlarm();
                break;
            default:
                activity.answer = 2;
                activity.finishAlarm();
        }
    }
}
