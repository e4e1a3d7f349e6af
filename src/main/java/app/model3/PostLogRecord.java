package app.model3;

import java.util.Date;

/**
 * A post log entry as the server reports it.
 */
public final class PostLogRecord {
    public boolean success;
    public String name;
    public String startComment;
    public Date startDate;
    public Date endDate;
}
