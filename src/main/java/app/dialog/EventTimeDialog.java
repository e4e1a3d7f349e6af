/*
 * Shows a TimePickerDialog for a form item and writes the picked time back. createDialog seeds the
 * picker from the stored date read in GMT, or from the device's current local time when no date is
 * stored. The picker then calls onTimeSet, which builds a GMT date from the chosen hour and
 * minute, stores it, lists the answer if it is new, saves it and refreshes the host.
 */
package app.dialog;

import app.listeners.StatusBarActivity;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.nortedor.mpost.ui2.frm_event_main;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Time picker for a form item; the chosen time is stored on the answer as a GMT date.
 */
public final class EventTimeDialog extends DialogFactory implements TimePickerDialog.OnTimeSetListener {

    public EventTimeDialog(Context context, StatusBarActivity dialogHost, EventState store, EventSubForm bucket, FormItem template, Answer item) {
        super(context, dialogHost, store, bucket, template, item);
    }

    @Override
    public Dialog createDialog() {

        int hourOfDay;
        int minute;

        Date itemDate = item.getDate();

        if(itemDate != null) {
            // Reading in GMT matches how onTimeSet stores the time, so a saved 14:30 reopens as
            // 14:30 whatever the device time zone.
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            cal.setTime(itemDate);

            hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);

        } else {

            // With no stored date the picker starts at the current time, read through Date's
            // getters in the device's default zone.
            Calendar c = new GregorianCalendar();

            hourOfDay = c.getTime().getHours();
            minute = c.getTime().getMinutes();
        }

        // The picker's 12- or 24-hour mode follows the device setting.
        Dialog dialog = new TimePickerDialog(context, this, hourOfDay, minute, DateFormat.is24HourFormat(context));
        dialog.setCancelable(true);
        dialog.setTitle(template.getTitle());

        return dialog;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // The new calendar starts at the current instant, so the day is today in GMT; picking 9:05
        // gives today 09:05:00.000 GMT.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date date = cal.getTime();

        item.setDate(date);

        String value = item.getText();
        // Same rule as ConfirmDialog: a null or empty text means the answer is appended to the
        // sub-form's values before saving.
        boolean isNewRecord = (value == null ? "" : value).length() == 0;

        if (isNewRecord) {
            List<Answer> values = store.getValues(bucket);
            values.add(item);
        }

        item.save();
        ((frm_event_main)host).refreshViews();
    }

}
