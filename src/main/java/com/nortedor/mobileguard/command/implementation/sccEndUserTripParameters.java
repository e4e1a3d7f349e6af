/*
 * Holds the four values of command 167 as public final fields. The constructor sets them once, and
 * sccEndUserTrip.getCommandInfo reads them.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;
import java.util.Date;
import java.util.List;

/**
 * Parameters of sccEndUserTrip, written in this order.
 */
public class sccEndUserTripParameters
{
    public final long tripID;
    public final Date tripEndTime;
    /**
     * The list reference is stored as passed, so any later change the caller makes to the list
     * shows up when the payload is built.
     */
    public final List<IMobileGuardManager.TripMaterialMGE> additionalDeliveredMaterials;
    public final String clientReference;

    public sccEndUserTripParameters(long tripID, Date tripEndTime, List<IMobileGuardManager.TripMaterialMGE> additionalDeliveredMaterials, String clientReference)
    {
        this.tripID = tripID;
        this.tripEndTime = tripEndTime;
        this.additionalDeliveredMaterials = additionalDeliveredMaterials;
        this.clientReference = clientReference;
    }
}
