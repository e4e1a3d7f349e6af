/*
 * Pairs a certified message ID with an integer code for sccCertifiedMessageDelivered; both are
 * final and set only by the constructor.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccCertifiedMessageDelivered, written in this order.
 */
public class sccCertifiedMessageDeliveredParameters
{
    public final long certifiedMessageID;
    public final int code;

    public sccCertifiedMessageDeliveredParameters(long certifiedMessageID, int code)
    {
        this.certifiedMessageID = certifiedMessageID;
        this.code = code;
    }
}
