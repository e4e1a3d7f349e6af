/*
 * Holds one shift for the schedule list and formats its start and end with the default locale.
 * Times use a 12-hour clock with an AM/PM marker, and dates use a short month and day. Whether the
 * shift ends on another day is fixed at construction, and only the expanded flag changes later.
 */
package com.nortedor.mpost.ui2.schedule.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Define a shift item
 */
public class ScheduleItemModel extends ListItemModel {

    private DateFormat timeFormat;
    private DateFormat dateFormat;

    private String shiftFunction;
    private String siteName;
    private Date startDate;
    private Date endDate;

    private boolean endDayDifferent;
    private boolean past;

    private boolean expanded;

    public ScheduleItemModel(String shiftFunction, String siteName, Date startDate, Date endDate, boolean past) {
        this.shiftFunction = shiftFunction;
        this.siteName = siteName;
        this.startDate = startDate;
        this.endDate = endDate;

        this.past = past;

        timeFormat = new SimpleDateFormat("hh:mma", Locale.getDefault());
        dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());

        // Compares the formatted month and day, not the full dates. A shift from Mar 03 10:00PM to
        // Mar 04 06:00AM gives "Mar 03" and "Mar 04", so the result is true. The year is not part
        // of the text.
        endDayDifferent = !dateFormat.format(endDate).equals(dateFormat.format(startDate));
        expanded = false;
    }

    public String getShiftFunction() {
        return shiftFunction;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getStartTime() {
        return timeFormat.format(startDate);
    }

    public String getStartDate() {
        return dateFormat.format(startDate);
    }

    public String getEndTime() {
        return timeFormat.format(endDate);
    }

    public String getEndDate() {
        return dateFormat.format(endDate);
    }

    public boolean isEndDayDifferent() {
        return endDayDifferent;
    }

    public boolean isPast() {
        return past;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleCollapsedState() {
        expanded = !expanded;
    }
}
