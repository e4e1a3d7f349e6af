package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccGetUserShift_3, written in this order.
 */
public class sccGetUserShift_3Parameters
{
    public final String userProfileID;
    public final boolean withAssignedPost;
    public final boolean withAssignedDevice;

    public sccGetUserShift_3Parameters(String userProfileID, boolean withAssignedPost, boolean withAssignedDevice)
    {
        this.userProfileID = userProfileID;
        this.withAssignedPost = withAssignedPost;
        this.withAssignedDevice = withAssignedDevice;
    }
}
