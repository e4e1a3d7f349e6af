/*
 * Mutable holder for a task: name, due and completion dates, assignee, priority, status,
 * description, owner and an untyped attachment list.
 */
package app.model2;

import app.model3.PersonInfo;

import java.util.ArrayList;
import java.util.Date;

public final class Task2 {
    public String name;
    public Date dueDate;
    public PersonInfo assignee;
    public String priority;
    public String status;
    public Date completedDate;
    public String description;
    public String owner;
    public ArrayList attachments;
}
