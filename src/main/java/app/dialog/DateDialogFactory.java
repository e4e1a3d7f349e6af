/*
 * Shows a date picker for an answer and writes the picked date back to it. createDialog seeds the
 * picker from the stored date read in GMT, or from the current date when none is stored. The
 * factory is its own OnDateSetListener, so onDateSet gets the choice, stores it as midnight GMT,
 * adds a first-time answer to the sub-form's values, saves it and refreshes the host screen.
 */
package app.dialog;

import app.listeners.StatusBarActivity;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;

import com.nortedor.mpost.ui2.frm_event_main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateDialogFactory extends DialogFactory implements DatePickerDialog.OnDateSetListener {

    @Override
    public final Dialog createDialog() {
        final Answer item = this.item;
        Date date = item.getDate();
        int year;
        int month;
        int day;
        if(date != null) {
            char tz[] = { 'G', 'M', 'T' };
            TimeZone timeZone = TimeZone.getTimeZone(new String(tz));
            Calendar cal = new GregorianCalendar(timeZone);
            cal.setTime(date);
            year = cal.get(1);      // returns year
            month = cal.get(2);     // returns 0-based month, as DatePicker expects
            day = cal.get(5);       // returns day of month
        } else {
            // With no stored date, the picker opens on the current date as seen in the device's
            // default time zone; getMonth is already 0-based, and getDate is the day of the month.
            Date cur = new GregorianCalendar().getTime();
            year = cur.getYear() + 1900;    // getYear() counts from 1900
            month = cur.getMonth();
            day = cur.getDate();
        }
        DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
        dialog.setCancelable(true);
        dialog.setTitle(template.getTitle());
        return dialog;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        char tz[] = { 'G', 'M', 'T' };
        String zoneID = new String(tz);
        TimeZone timeZone = TimeZone.getTimeZone(zoneID);
        Calendar baseCalendar = new GregorianCalendar(timeZone);
        // Every field below the day is cleared, so the stored Date is exactly 00:00:00.000 GMT of
        // the picked day, and createDialog's GMT calendar reads back the same year, month and day.
        baseCalendar.set(Calendar.DAY_OF_MONTH, day);
        baseCalendar.set(Calendar.MONTH, month);
        baseCalendar.set(Calendar.YEAR, year);
        baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
        baseCalendar.set(Calendar.MINUTE, 0);
        baseCalendar.set(Calendar.SECOND, 0);
        baseCalendar.set(Calendar.MILLISECOND, 0);
        Date date = baseCalendar.getTime();
        final Answer item = this.item;
        item.setDate(date);
        String text = item.getText();
        // The check runs after setDate: an answer whose text is still empty is added to this
        // sub-form's values before saving, while one that has text is only saved.
        if((text == null ? "" : text).length() == 0) {
            final EventSubForm bucket = this.bucket;
            EventState map = this.store;
            map.getValues(bucket).add(item);
        }
        item.save();
        ((frm_event_main) host).refreshViews();
    }

    public DateDialogFactory(Context context, StatusBarActivity host, EventState store, EventSubForm bucket, FormItem template, Answer item) {
        super(context, host, store, bucket, template, item);
    }
}
