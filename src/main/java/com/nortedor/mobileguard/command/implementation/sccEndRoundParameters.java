/*
 * Holds the six values sccEndRound writes, in declaration order. code is a primitive int while
 * number is a boxed Integer, so only number can be null. Fields are final and set once.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccEndRound, written in this order.
 */
public class sccEndRoundParameters
{
    public final String roundID;
    public final String userID;
    public final int code;
    public final Integer number;
    public final String message;
    public final String causeLabel;

    public sccEndRoundParameters(String roundID, String userID, int code, Integer number, String message, String causeLabel)
    {
        this.roundID = roundID;
        this.userID = userID;
        this.code = code;
        this.number = number;
        this.message = message;
        this.causeLabel = causeLabel;
    }
}
