/*
 * Immutable holder for the two strings that sccGetPreviousVisitData writes into its request. The
 * constructor sets both fields once and does not check them for null.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccGetPreviousVisitData, written in this order.
 */
public class sccGetPreviousVisitDataParameters
{
    public final String visitorID;
    public final String countryISO2;

    public sccGetPreviousVisitDataParameters(String visitorID, String countryISO2)
    {
        this.visitorID = visitorID;
        this.countryISO2 = countryISO2;
    }
}
