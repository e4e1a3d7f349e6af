/*
 * Immutable pair of strings that sccGetGdprPolicyDetail casts its parameters to and writes field
 * by field.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccGetGdprPolicyDetail, written in this order.
 */
public class sccGetGdprPolicyDetailParameters
{
    public final String languageID;
    public final String gdprPolicyID;

    public sccGetGdprPolicyDetailParameters(String languageID, String gdprPolicyID)
    {
        this.languageID = languageID;
        this.gdprPolicyID = gdprPolicyID;
    }
}
