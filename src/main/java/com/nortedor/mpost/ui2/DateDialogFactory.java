/*
 * Builds a date picker for a visit field and stores the picked day on the activity as a field
 * response. createDialog seeds the picker from the existing response's date, read in GMT, or from
 * today's local date when there is none. The factory is also the picker's listener, so onDateSet
 * uses the same activity and item fields, which must be set before either call. The saved value is
 * midnight GMT of the picked day.
 */
package com.nortedor.mpost.ui2;

import app.model2.VisitContext;
import app.model2.FieldResponse;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateDialogFactory extends DialogFactory implements DatePickerDialog.OnDateSetListener {

    public frm_visitor_checkin activity;
    public VisitContext item;

    @Override
    public Dialog createDialog(FieldResponse value) {
        Date date = value != null? value.getDate(): null;
        int year;
        int month;
        int day;
        if (date != null) {
            // configure calendar
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            calendar.setTime(date);
            // set calendar values
            year = calendar.get(GregorianCalendar.YEAR);
            month = calendar.get(GregorianCalendar.MONTH);
            day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        } else {
            // Date.getYear counts from 1900, hence the + 1900, and getMonth is zero-based like
            // Calendar.MONTH, so both go to the picker as they are.
            Date now = new GregorianCalendar().getTime();
            year = now.getYear() + 1900;
            month = now.getMonth();
            day = now.getDate();
        }
        // create dialog
        DatePickerDialog dialog = new DatePickerDialog(activity, this, year, month, day);
        // configure dialog
        dialog.setCancelable(true);
        // Both this title and the response id come from the visit, so item must be set.
        dialog.setTitle(item.visit.name);
        // return dialog
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // The calendar starts at the current instant, so all four time fields must be zeroed to
        // reach midnight. monthOfYear from the picker is already zero-based, matching
        // Calendar.MONTH.
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // get date
        Date date = calendar.getTime();
        // save value
        activity.putCustomValue(new FieldResponse(item.visit.id, date));
    }
}
