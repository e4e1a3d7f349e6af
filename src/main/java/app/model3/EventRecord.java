package app.model3;

import java.util.ArrayList;
import java.util.Date;

/**
 * An event occurrence as the server reports it, with its sub-forms.
 */
public final class EventRecord {
    public boolean success;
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
