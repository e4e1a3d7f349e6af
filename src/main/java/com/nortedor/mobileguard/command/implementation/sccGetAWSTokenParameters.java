/*
 * Carries the single group definition ID string that sccGetAWSToken writes as its whole payload.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccGetAWSToken.
 */
public class sccGetAWSTokenParameters
{
    public final String groupDefinitionID;

    public sccGetAWSTokenParameters(String groupDefinitionID)
    {
        this.groupDefinitionID = groupDefinitionID;
    }
}
