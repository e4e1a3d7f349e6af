package app.model3;

import java.util.ArrayList;
import java.util.Date;

/**
 * A round as the server reports it: its course, the strip counts, the dates, comments and
 * justification, and the entries.
 */
public final class RoundRecord {
    public boolean success;
    public String courseName;
    public Integer courseDurationMinutes;
    public Integer courseTimeoutMinutes;
    public int courseMinStripNumber;
    public int courseStripCount;
    public int courseStripRead;
    public int courseStripMissed;
    public Date startDate;
    public Date endDate;
    public String startComment;
    public String endComment;
    public boolean justified;
    public String justifyReason;
    public ArrayList entries;
}
