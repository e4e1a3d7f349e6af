/*
 * Start and end dates with a day count, all mutable.
 */
package app.model2;

import java.util.Date;

public final class TimeWindow
{
    public Date endDate;
    public Date startDate;

    public int dayCount;
}
