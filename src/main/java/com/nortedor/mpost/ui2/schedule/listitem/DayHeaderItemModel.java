package com.nortedor.mpost.ui2.schedule.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Define a section header, splitting the days and shift list
 */
public class DayHeaderItemModel extends ListItemModel {

    private Date date;
    /**
     * Supplied by the caller; it is not worked out from the date.
     */
    private boolean isToday;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dayFormat;

    public DayHeaderItemModel(Date date, boolean isToday) {
        this.date = date;
        this.isToday = isToday;

        // Both formats use the default locale: a full month name, an unpadded day and a four-digit
        // year, and a full weekday name.
        dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
        dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    }

    /**
     * Get the formatted day name
     *
     * @return Name
     */
    public String getDay() {
        return dayFormat.format(date);
    }

    /**
     * Get the formatted date
     *
     * @return Date
     */
    public String getDate() {
        return dateFormat.format(date);
    }

    /**
     * Check if the date is today
     *
     * @return True if today
     */
    public boolean isToday() {
        return isToday;
    }
}
