/*
 * Lets the user pick a date for a visit and hands it to the checkout screen as a field response.
 * createDialog seeds the picker from an earlier response, or from today's date when there is none.
 * onDateSet turns the chosen day back into a Date and passes it to the activity's addPicture.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.DatePicker;

import com.nortedor.mpost.ui2.frm_visitor_checkout;

import app.db.CursorAccessors;
import app.model2.FieldResponse;
import app.model2.VisitContext;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class CheckoutDatePicker extends CursorAccessors implements DatePickerDialog.OnDateSetListener {
    public frm_visitor_checkout activity;
    public VisitContext visit;

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // These are Calendar field constants: day of month, month and year are set first, then
        // hour of day, minute, second and millisecond are cleared. The stored value is therefore
        // midnight GMT of the picked day. The month is zero-based, exactly as the picker delivers
        // it.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        calendar.set(5, dayOfMonth);
        calendar.set(2, month);
        calendar.set(1, year);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        Date time = calendar.getTime();
        FieldResponse response = new FieldResponse(this.visit.visit.id, time);
        this.activity.addPicture(response);
    }

    @Override // CursorAccessors
    public final Dialog createDialog(FieldResponse fieldResponse) {
        Date date;
        int month;
        int year;
        int day;
        if (fieldResponse != null) {
            date = fieldResponse.getDate();
        } else {
            date = null;
        }
        if (date != null) {
            // Reading in GMT matches how onDateSet stored the value, so the picker reopens on the
            // same day. A local zone west of GMT would show the day before.
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            calendar.setTime(date);
            year = calendar.get(1);
            month = calendar.get(2);
            day = calendar.get(5);
        } else {
            // With no prior date, the picker falls back to the current local date. getYear counts
            // from 1900, hence the addition.
            Date time = new GregorianCalendar().getTime();
            year = time.getYear() + 1900;
            month = time.getMonth();
            day = time.getDate();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity, this, year, month, day);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setTitle(this.visit.visit.name);
        return datePickerDialog;
    }
}
