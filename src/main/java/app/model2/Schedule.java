/*
 * Mutable holder for a named schedule with notes, task slots, creation and modification dates and
 * a start-to-end range.
 */
package app.model2;

import app.model3.TaskItem;

import java.util.Date;
import java.util.List;

public final class Schedule {
    public String name;
    public String notes;
    public List<TaskItem> slots;
    public Date createdDate;
    public Date modifiedDate;
    public Date startDate;
    public Date endDate;
}
