/*
 * Holds three constructor-set final values, two strings and an int date, for the audit
 * non-compliance closing command. Nothing here validates or encodes them.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccCloseAuditNonCompliance, written in this order.
 */
public class sccCloseAuditNonComplianceParameters
{
    public final String auditNonComplianceID;
    public final String userID;
    public final int noneCompliantActionDate;

    /**
     * Arguments are stored as given, so null IDs pass through unchecked.
     */
    public sccCloseAuditNonComplianceParameters(String auditNonComplianceID, String userID, int noneCompliantActionDate)
    {
        this.auditNonComplianceID = auditNonComplianceID;
        this.userID = userID;
        this.noneCompliantActionDate = noneCompliantActionDate;
    }
}
