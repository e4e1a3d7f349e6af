/*
 * Immutable post identifier, user identifier and int time, written by the encoder as two strings
 * followed by one int.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartUserPost, written in this order.
 */
public class sccStartUserPostParameters
{
    public final String postID;
    public final String muid;
    public final int time;

    public sccStartUserPostParameters(String postID, String muid, int time)
    {
        this.postID = postID;
        this.muid = muid;
        this.time = time;
    }
}
