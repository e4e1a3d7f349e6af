/*
 * Shows a time picker for one time custom field of a visitor check-in and stores the picked time
 * on the host. createDialog seeds the picker from the stored value or the current time and follows
 * the device's 24-hour setting. It registers this object as the listener, so onTimeSet runs when
 * the user confirms.
 */
package com.nortedor.mpost.ui2;

import app.model2.VisitContext;
import app.model2.FieldResponse;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class TimeSelectDialog
	extends DialogFactory
	implements TimePickerDialog.OnTimeSetListener
{
	public frm_visitor_checkin host;
	public VisitContext visit;

	@Override
	public final Dialog createDialog(FieldResponse response) {
		Date targetDate = response != null ? response.getDate() : null;
		int initialHour;
		int initialMinute;
		
		if(targetDate != null) {
			// A stored value is read in GMT, which matches how onTimeSet builds it, so the hour
			// shown equals the hour that was picked.
			Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			calendar.setTime(targetDate);
			
			initialHour = calendar.get(Calendar.HOUR_OF_DAY);
			initialMinute = calendar.get(Calendar.MINUTE);
		}
		else {
			targetDate = new GregorianCalendar().getTime();
			initialHour = targetDate.getHours();
			initialMinute = targetDate.getMinutes();
		}
		
		frm_visitor_checkin activity = host;
		//@off
		TimePickerDialog dialog = new TimePickerDialog(
			activity,
			this, 
			initialHour,
			initialMinute, 
			DateFormat.is24HourFormat(activity));
		//@on
		dialog.setCancelable(true);
		dialog.setTitle(visit.visit.name);
		return dialog;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Only the hour and minute are set, so the date part is the current day in GMT; seconds
		// and milliseconds are zeroed.
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		Date target = calendar.getTime();
		FieldResponse newResponse = new FieldResponse(visit.visit.id, target);
		host.putCustomValue(newResponse);
	}
}
