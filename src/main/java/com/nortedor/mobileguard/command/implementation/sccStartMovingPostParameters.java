/*
 * Final fields for the two string IDs and the int check-in time, in the order sccStartMovingPost
 * writes them.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartMovingPost, written in this order.
 */
public class sccStartMovingPostParameters
{
    public final String muid;
    public final String postID;
    public final int checkInDateTime;

    public sccStartMovingPostParameters(String muid, String postID, int checkInDateTime)
    {
        this.muid = muid;
        this.postID = postID;
        this.checkInDateTime = checkInDateTime;
    }
}
