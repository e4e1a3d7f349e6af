/*
 * Plain mutable holder for one scheduled activity: its order and rank, title, date range, place,
 * notes, linked course entries, a code, an active flag and a grid cell with row and column spans.
 */
package app.model2;

import app.model3.CourseEntry;

import java.util.Date;
import java.util.List;

public final class Activity2 {
    public Integer sequence;
    public Integer rank;
    public String title;
    public Date startDate;
    public Date endDate;
    public String location;
    public String notes;
    public List<CourseEntry> tasks;
    public String code;
    public boolean active;
    public int rowIndex;
    public int columnIndex;
    public int spanRows;
    public int spanCols;
}
