/*
 * Mutable holder for a timesheet's dates, title, notes and two lists of MaterialItem entries.
 */
package app.model2;

import app.model3.MaterialItem;

import java.util.Date;
import java.util.List;

public final class Timesheet {
    public Date startDate;
    public Date endDate;
    public Date createdDate;
    public Date modifiedDate;
    public String title;
    public String notes;
    public List<MaterialItem> entries;
    public List<MaterialItem> extras;
}
