package app.model3;

import java.util.ArrayList;
import java.util.Date;

/**
 * A visit as the server reports it, with the employee and the visitors.
 */
public final class VisitRecord {
    public boolean success;
    public String visitType;
    public String direction;
    public String startGuardroom;
    public String endGuardroom;
    public String memoTitle;
    public Date startDate;
    public Date endDate;
    public PersonInfo employee;
    public ArrayList visitors;
}
