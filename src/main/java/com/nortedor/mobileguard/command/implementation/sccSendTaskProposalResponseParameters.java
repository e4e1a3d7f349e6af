/*
 * Immutable holder for the four values sccSendTaskProposalResponse writes.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccSendTaskProposalResponse, written in this order.
 */
public class sccSendTaskProposalResponseParameters
{
    public final String userTaskID;
    public final long position;
    /**
     * Sent as a single byte, 1 or 0, not as a boolean type.
     */
    public final boolean acked;
    public final int code;

    public sccSendTaskProposalResponseParameters(String userTaskID, long position, boolean acked, int code)
    {
        this.userTaskID = userTaskID;
        this.position = position;
        this.acked = acked;
        this.code = code;
    }
}
