/*
 * Immutable holder pairing a strip request ID with the report that sccSendTourCheckpointReport
 * writes after it.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;

/**
 * Parameters of sccSendTourCheckpointReport, written in this order.
 */
public class sccSendTourCheckpointReportParameters
{
    public final String stripRequestID;
    /**
     * Holds the same report object the caller passed in; it is serialised by
     * writeStripCheckedReportMGE.
     */
    public final IMobileGuardManager.StripCheckedReportMGE tourCheckpointReport;

    public sccSendTourCheckpointReportParameters(String stripRequestID, IMobileGuardManager.StripCheckedReportMGE tourCheckpointReport)
    {
        this.stripRequestID = stripRequestID;
        this.tourCheckpointReport = tourCheckpointReport;
    }
}
