/*
 * Button handlers for the timer protection dialog, which is read from the clicked view's tag. Mode
 * 0 opens a custom-duration picker when the tracking service is connected, or opens the timer
 * start screen when it is not. Mode 1 and the default both reset the tertiary timer and queue a
 * state-0 upload for it. They then handle the primary timer, and mode 1 also the secondary. Each
 * upload uses the current time from toMinutes, and every path dismisses the tag's dialog when one
 * is present.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import app.alarm.ValviRoTimer;
import app.bus.MPostHelper;
import app.dialog.DialogClickListener;
import app.ids.StringIds;
import app.sync.TranslationManager;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackingService;

import com.nortedor.mpost.queued.action.SetTimerProtectionStateQAE;
import com.nortedor.mpost.ui2.frm_lwp_start_timer;
import com.nortedor.widget.ASDurationPicker;
import com.nortedor.widget.ASNumberPicker;

// Handles the timer protection dialog buttons; the mode selects the button
public final class TimerPickerClickListener implements View.OnClickListener {
    public final int mode;

    public TimerPickerClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog;
        Context context;
        int minutes;
        TrackingService service;
        TrackingService.SyncSink timer;
        switch (this.mode) {
            case 0:
                Object o = view.getTag();
                // A tag that is not a Dialog makes this path a no-op: no picker, no start screen
                // and nothing to dismiss.
                if (o instanceof Dialog) {
                    dialog = (Dialog) o;
                } else {
                    dialog = null;
                }
                if (dialog != null) {
                    context = dialog.getContext();

                    // When the service is not connected, no picker is built; the start screen
                    // opens and the dialog below is still dismissed.
                    if (!ServiceLocator.trackingService.isConnected(context)) {
                        context.startActivity(new Intent(context, frm_lwp_start_timer.class));

                    } else {
                        // Limit the custom duration to one day and at least one minute
                        MenuDialogFactory.maxDuration = 1440;
                        // The configured minimum is clamped to the range 1 to 1440. A missing or
                        // zero setting becomes 1, and 2000 becomes 1440.
                        MenuDialogFactory.minDuration = ServiceLocator.persistentConfig.readIntOrZero(context, "MIN_CUSTOM_TIMER_DURATION");
                        MenuDialogFactory.minDuration = Math.min(MenuDialogFactory.minDuration, MenuDialogFactory.maxDuration);
                        MenuDialogFactory.minDuration = Math.max(MenuDialogFactory.minDuration, 1);
                        // Minutes are split into hour and minute bounds. A minimum of 90 gives
                        // minHours 1 and minMinutes 30, and the maximum of 1440 gives maxHours 24
                        // and maxMinutes 0.
                        MenuDialogFactory.minHours = MenuDialogFactory.minDuration / 60;
                        MenuDialogFactory.maxHours = MenuDialogFactory.maxDuration / 60;
                        MenuDialogFactory.minMinutes = MenuDialogFactory.minDuration % 60;
                        MenuDialogFactory.maxMinutes = MenuDialogFactory.maxDuration - MenuDialogFactory.maxHours * 60;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(true);
                        builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_lwp_duration_title));
                        View layout = LayoutInflater.from(context).inflate(2131427472, null);
                        int minHours;
                        int hourLimit;
                        int hour;
                        int minuteLimit;
                        int minute;
                        int minMinutes;
                        ASDurationPicker spinner = (ASDurationPicker) layout.findViewById(2131231140);
                        minHours = MenuDialogFactory.minHours;
                        hourLimit = MenuDialogFactory.maxHours;
                        // The picker's current hour is kept when it is within the new bounds.
                        // Otherwise the picker sets its own value after setRange, and that value
                        // is copied back into spinner.hour so both agree.
                        hour = spinner.hour;
                        ASNumberPicker hiddenInput = spinner.hourPicker;
                        hiddenInput.setRange(minHours, hourLimit);
                        if (hour >= minHours && hour <= hourLimit) {
                            hiddenInput.setCurrent(hour);
                        } else {
                            spinner.hour = hiddenInput.getValue();
                        }
                        minMinutes = MenuDialogFactory.minMinutes;
                        // When the hour range spans more than one value, minutes may reach 59.
                        // When min and max hours are equal, as with a minimum of 1440 giving 24 to
                        // 24, minutes are capped at maxMinutes, here 0.
                        if (MenuDialogFactory.minHours < MenuDialogFactory.maxHours) {
                            minuteLimit = 59;
                        } else {
                            minuteLimit = MenuDialogFactory.maxMinutes;
                        }
                        minute = spinner.minute;
                        hiddenInput = spinner.minutePicker;
                        // The lower minute bound is minMinutes for every hour, so a minimum of 90
                        // restricts minutes to 30 to 59 even at higher hours.
                        hiddenInput.setRange(minMinutes, minuteLimit);
                        if (minute >= minMinutes && minute <= minuteLimit) {
                            hiddenInput.setCurrent(minute);
                        } else {
                            spinner.minute = hiddenInput.getValue();
                        }
                        // The picker gets the shared default listener, and the chosen duration is
                        // handled by the positive button's DialogClickListener, which receives the
                        // spinner and context.
                        spinner.setOnDurationChangedListener(ASDurationPicker.DEFAULT_LISTENER);
                        builder.setView(layout);
                        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(spinner, 9, context));
                        AlertDialog durationDialog = builder.create();
                        durationDialog.show();
                    }
                    // The original dialog is dismissed after the picker or start screen is
                    // launched, not before.
                    dialog.dismiss();
                }
                return;
            case 1:
                Object o2 = view.getTag();
                if (o2 instanceof Dialog) {
                    dialog = (Dialog) o2;
                } else {
                    dialog = null;
                }
                // With no dialog, currentDate receives a null context.
                minutes = StringUtils.toMinutes(StringUtils.currentDate(dialog != null ? dialog.getContext() : null));
                service = ServiceLocator.trackingService;
                timer = service.getTertiaryTimer();
                // The tertiary timer is handled first in both stop paths: its state is reset
                // locally and a state-0 upload is queued.
                if (timer != null) {
                    service.resetState();
                    MPostHelper.requestUpload(new SetTimerProtectionStateQAE(((ValviRoTimer) timer).getTimerId(), 0, null, minutes));
                }
                timer = service.getPrimaryTimer();
                if (timer != null) {
                    // In mode 1, the service setting is changed before the upload is queued; the
                    // primary timer gets setTimeout and the secondary gets setPriority, both with
                    // the same minutes value.
                    service.setTimeout(minutes);
                    MPostHelper.requestUpload(new SetTimerProtectionStateQAE(((ValviRoTimer) timer).getTimerId(), 2, null, minutes));
                }
                timer = service.getSecondaryTimer();
                if (timer != null) {
                    service.setPriority(minutes);
                    // All uploads in this path share one minutes value computed above, so their
                    // times match.
                    MPostHelper.requestUpload(new SetTimerProtectionStateQAE(((ValviRoTimer) timer).getTimerId(), 2, null, minutes));
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            default:
                Object o3 = view.getTag();
                if (o3 instanceof Dialog) {
                    dialog = (Dialog) o3;
                } else {
                    dialog = null;
                }
                minutes = StringUtils.toMinutes(StringUtils.currentDate(dialog != null ? dialog.getContext() : null));
                service = ServiceLocator.trackingService;
                timer = service.getTertiaryTimer();
                if (timer != null) {
                    service.resetState();
                    MPostHelper.requestUpload(new SetTimerProtectionStateQAE(((ValviRoTimer) timer).getTimerId(), 0, null, minutes));
                }
                timer = service.getPrimaryTimer();
                if (timer != null) {
                    // Here the upload is queued before pause, the reverse of mode 1's order, and
                    // the secondary timer is left untouched.
                    MPostHelper.requestUpload(new SetTimerProtectionStateQAE(((ValviRoTimer) timer).getTimerId(), 0, null, minutes));
                    service.pause();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
        }
    }
}
