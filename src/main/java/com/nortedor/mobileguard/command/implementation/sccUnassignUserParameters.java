/*
 * Immutable holder of the group definition ID and the role that sccUnassignUser writes, the string
 * first and the int second.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccUnassignUser, written in this order.
 */
public class sccUnassignUserParameters
{
    public final String groupDefinitionID;
    public final int role;

    public sccUnassignUserParameters(String groupDefinitionID, int role)
    {
        this.groupDefinitionID = groupDefinitionID;
        this.role = role;
    }
}
