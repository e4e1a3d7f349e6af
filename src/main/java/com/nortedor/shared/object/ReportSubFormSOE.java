/*
 * A named group of report fields, printed as one section.
 */
package com.nortedor.shared.object;

import java.util.List;

public class ReportSubFormSOE {
    public String Name;
    public List<ReportFieldSOE> Fields;
}
