/*
 * Time picker for a visit field. createDialog seeds it from the existing answer's date, read in
 * GMT, or from the current local time when there is no answer, and follows the device's 24-hour
 * setting. onTimeSet builds a Date on a GMT calendar from the picked hour and minute and hands it
 * to the activity as a FieldResponse.
 */
package app.listeners;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.nortedor.mpost.ui2.frm_visitor_checkout;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.db.CursorAccessors;
import app.model2.FieldResponse;
import app.model2.VisitContext;

public final class VisitorCheckoutTimeDialog extends CursorAccessors implements android.app.TimePickerDialog.OnTimeSetListener {

  public frm_visitor_checkout activity;
  public VisitContext pickerState;

  @Override
  public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
    // The calendar starts at the current instant, so the date part is today's GMT date; seconds
    // and milliseconds are zeroed. Picking 14:05 gives 14:05:00.000 GMT of that day.
    Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
    c.set(Calendar.MINUTE, minute);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);

    FieldResponse response = new FieldResponse(pickerState.visit.id, c.getTime());
    activity.addPicture(response);
  }

  @Override
  public final Dialog createDialog(FieldResponse response) {
    Date d = response != null ? response.getDate() : null;

    int hour, minute;

    if (d != null) {
      // Read in GMT to match how onTimeSet stores it, so a saved 14:05 reopens as 14:05.
      Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
      c.setTime(d);

      hour = c.get(Calendar.HOUR_OF_DAY);
      minute = c.get(Calendar.MINUTE);
    } else {
      // With no answer, the hour and minute come from local time. At 09:30 in a UTC+2 zone the
      // picker shows 09:30, and accepting it stores 09:30 GMT.
      Date date = new GregorianCalendar().getTime();
      hour = date.getHours();
      minute = date.getMinutes();
    }

    TimePickerDialog dialog = new TimePickerDialog(activity, this, hour, minute, DateFormat.is24HourFormat(activity));
    dialog.setCancelable(true);
    dialog.setTitle(pickerState.visit.name);

    return dialog;
  }
}
