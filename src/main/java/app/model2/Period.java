/*
 * Mutable holder for a titled, described date range.
 */
package app.model2;

import java.util.Date;

public final class Period {
    public Date startDate;
    public Date endDate;
    public String title;
    public String description;
}
