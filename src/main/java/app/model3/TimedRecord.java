package app.model3;

import java.util.Date;

/**
 * A named record with two dates and four slots whose meaning depends on the request (see the
 * parser that fills it).
 */
public final class TimedRecord {
    public boolean success;
    public String name;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Date firstDate;
    public Date secondDate;
}
