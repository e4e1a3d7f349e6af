/*
 * Mutable holder for one schedule entry: its dates, title, two PersonInfo fields, priority and an
 * all-day flag.
 */
package app.model2;

import app.model3.PersonInfo;

import java.util.Date;

public final class ScheduleEntry {
    public Date startDate;
    public Date endDate;
    public String title;
    public PersonInfo startTime;
    public PersonInfo endTime;
    public Integer priority;
    public Boolean allDay;
}
