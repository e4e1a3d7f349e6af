/*
 * Pairs a group definition ID with an integer role for sccAssignUser; the role is written as a raw
 * int and is not checked here.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccAssignUser, written in this order.
 */
public class sccAssignUserParameters
{
    public final String groupDefinitionID;
    public final int role;

    public sccAssignUserParameters(String groupDefinitionID, int role)
    {
        this.groupDefinitionID = groupDefinitionID;
        this.role = role;
    }
}
