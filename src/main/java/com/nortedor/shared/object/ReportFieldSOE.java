/*
 * One report field: its name, type text and value.
 */
package com.nortedor.shared.object;

public class ReportFieldSOE {
    public String Name;
    public String Type;
    public ReportFieldValueSOE FieldValue;
}
