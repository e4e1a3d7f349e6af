package app.model2;

import java.util.ArrayList;
import java.util.Date;

/**
 * A logbook event occurrence as it is cached and shown: the fields of the server's event record
 * and its sub-forms (a list of app.model3.FormSheet).
 */
public final class LogbookDetail {
    public String name;
    public String category;
    public String nature;
    public String priority;
    public boolean canStandby;
    public int maxDuration;
    public String reference;
    public Date startDate;
    public Date endDate;
    public String startUsername;
    public String endUsername;
    public ArrayList subForms;
}
