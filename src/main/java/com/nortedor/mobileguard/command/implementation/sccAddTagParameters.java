/*
 * Carries the two strings that sccAddTag.getCommandInfo casts out of the command and writes; both
 * fields are final and set only by the constructor.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccAddTag, written in this order.
 */
public class sccAddTagParameters
{
    public final String groupDefinitionID;
    public final String reference;

    public sccAddTagParameters(String groupDefinitionID, String reference)
    {
        this.groupDefinitionID = groupDefinitionID;
        this.reference = reference;
    }
}
