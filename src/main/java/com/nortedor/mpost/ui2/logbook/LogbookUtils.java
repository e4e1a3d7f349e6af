/*
 * Formatting and conversion helpers for logbook screens: GMT date and time strings, whole-minute
 * durations and their "H:MM" text, name initials, icon tinting and a test for HTML-like values. It
 * also converts between dates and day numbers counted from the epoch.
 */
package com.nortedor.mpost.ui2.logbook;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.nortedor.mpost.remote.rest.objectmodel.EventFieldValueInfoRSE;
import com.nortedor.shared.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods for the Logbook, such as date formatting and
 * feature-specific business logic.
 */
public class LogbookUtils {
	public static final DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
	public static final DateFormat dateFormat;
	public static final DateFormat dateTimeFormat;

	static {
		// All three formats are pinned to GMT, so a Date shows its UTC clock value whatever the
		// device time zone.
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		timeFormat.setTimeZone(timeZone);

		dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
		dateFormat.setTimeZone(timeZone);

		dateTimeFormat = new SimpleDateFormat("h:mm a, d MMM yyyy", Locale.getDefault());
		dateTimeFormat.setTimeZone(timeZone);
	}

	public static String getUtcAdjustedTimeString(Date time) {
		return timeFormat.format(time);
	}

	public static String getUtcAdjustedDateString(Date date) {
		return dateFormat.format(date);
	}

	public static String getUtcAdjustedDateTimeString(Date time) {
		return dateTimeFormat.format(time);
	}

	// Duration in Minutes.
	public static int getDuration(Date start, Date end) {
		if (end == null || start == null) {
			return -1;
		}
		// The millisecond difference is divided by 60000 and truncates toward zero, so a 90-second
		// span gives 1.
		return (int)((end.getTime() - start.getTime()) / 60000);
	}

	public static String minutesToDurationString(Integer minutes) {
		if (minutes == null) {
			return null;
		}
		// For example, 125 gives "2:05" and 9 gives "0:09"; the ternary pads single-digit minutes.
		return (minutes / 60) + ":" + ((minutes % 60) < 10 ? "0" : "") + (minutes % 60);
	}

	public static void tintIcon(Drawable drawable, int color) {
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	public static String findInitials(String name) {
		String finalName = Tools.Strings.emptyIfNull(name).trim();
		String initials = "";
		if (finalName.length() > 0) {
			initials = finalName.substring(0, 1);
			int index = finalName.indexOf(' ');
			// After trimming, any inner space is followed by a character, so "Ann Lee" gives "AL",
			// "Ann" gives "A", and null gives "".
			if (index > 0) {
				initials += finalName.substring(index + 1, index + 2);
			}
		}
		return initials;
	}

	public static boolean IsHtmlFieldValue(String value) {
		int count = value.length();
		for (int n = 0; n < count; ) {
			n = value.indexOf('<', n);
			if (n < 0) break;
			++n;
			if (n >= count) break;
			char ch = value.charAt(n);
			// True only when some '<' is directly followed by an ASCII letter and a '>' appears
			// later, so "a<b>" matches but "1 < 2" does not; the input must be non-null.
			if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
				return value.indexOf('>', n) >= 0;
			}
		}
		return false;
	}

	public static boolean IsHtmlFieldValue(EventFieldValueInfoRSE fieldValue) {
		if (fieldValue == null) return false;
		return IsHtmlFieldValue(Tools.Strings.emptyIfNull(fieldValue.Value));
	}

	public static int getDayID(Date date) {
		// Whole days since the epoch in UTC; 86,400,000 still fits in an int.
		return (int)(date.getTime() / (86400 * 1000));
	}

	public static Date getDateByDayID(int dayID) {
		// The long factors stop the product from overflowing an int, which would already happen at
		// dayID 25.
		return new Date(dayID * (86400L * 1000L));
	}
}
