/*
 * Immutable post identifier, user identifier and int time; the encoder writes both strings before
 * the int, matching the field order.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartUserRotate, written in this order.
 */
public class sccStartUserRotateParameters
{
    public final String postID;
    public final String muid;
    public final int time;

    public sccStartUserRotateParameters(String postID, String muid, int time)
    {
        this.postID = postID;
        this.muid = muid;
        this.time = time;
    }
}
