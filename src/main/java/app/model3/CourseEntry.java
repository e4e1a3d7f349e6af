package app.model3;

import java.util.Date;

/**
 * One checkpoint entry of a tour as the server reports it (read by FormSyncHelper.parseEntry).
 */
public final class CourseEntry {
    public int type;
    public String name;
    public Date date;
    public Integer order;
    public Integer plannedOrder;
    public String comment;
    public String pictureUrl;
    public String awsVideo;
}
