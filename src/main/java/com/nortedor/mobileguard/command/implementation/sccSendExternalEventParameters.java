package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccSendExternalEvent, written in this order.
 */
public class sccSendExternalEventParameters
{
    public final String reference;
    public final int code;

    public sccSendExternalEventParameters(String reference, int code)
    {
        this.reference = reference;
        this.code = code;
    }
}
