/*
 * Immutable training identifier, user identifier, external reference and int start time, consumed
 * by the encoder in this field order: three strings, then the int.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartUserTraining, written in this order.
 */
public class sccStartUserTrainingParameters
{
    public final String trainingId;
    public final String muid;
    public final String externalReference;
    public final int startTime;

    public sccStartUserTrainingParameters(String trainingId, String muid, String externalReference, int startTime)
    {
        this.trainingId = trainingId;
        this.muid = muid;
        this.externalReference = externalReference;
        this.startTime = startTime;
    }
}
