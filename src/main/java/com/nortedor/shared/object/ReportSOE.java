/*
 * Report record printed by ReportHelper: its name, guardroom, start and end users and dates go
 * into the header, and each sub-form becomes a section.
 */
package com.nortedor.shared.object;

import java.util.Date;
import java.util.List;

public class ReportSOE {
    public String Name;
    public String Nature;
    public String Priority;
    public String Category;
    public String Reference;
    public Date StartDate;
    public Date EndDate;
    public int MaxDuration;
    public String StartUsername;
    public String EndUsername;
    public boolean CanStandby;
    public String GuardroomName;
    public List<ReportSubFormSOE> SubForms;
}
