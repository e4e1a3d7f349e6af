package app.model3;

import java.util.ArrayList;
import java.util.Date;

/**
 * A shift as the server reports it: planned and real dates, start and end comments, and the
 * material states.
 */
public final class ShiftRecord {
    public boolean success;
    public Date plannedStartDate;
    public Date plannedEndDate;
    public Date realStartDate;
    public Date realEndDate;
    public String startComment;
    public String endComment;
    public ArrayList updatedMaterials;
    public ArrayList materialStates;
}
