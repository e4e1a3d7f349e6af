package app.model3;

import java.util.Date;

/**
 * One task of a mission as the server reports it (read by FormSyncHelper.parseTask). type names the
 * kind of task ("Manual", ...) and reference the object it works on.
 */
public final class TaskItem {
    public String name;
    public String type;
    public String reference;
    public Date completeDate;
    public String skipComment;
    public Date skipDate;
}
