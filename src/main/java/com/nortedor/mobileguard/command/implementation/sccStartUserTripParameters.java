/*
 * Immutable inputs for a trip start, written by the encoder in field order: trip id, tag id, start
 * date, then the materials list.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;
import java.util.Date;
import java.util.List;

/**
 * Parameters of sccStartUserTrip, written in this order.
 */
public class sccStartUserTripParameters
{
    public final long tripID;
    /**
     * Boxed, unlike tripID, so it may hold null; it is encoded by CommandData.writeLong.
     */
    public final Long tagID;
    public final Date tripStartTime;
    public final List<IMobileGuardManager.TripMaterialMGE> deliveredMaterials;

    public sccStartUserTripParameters(long tripID, Long tagID, Date tripStartTime, List<IMobileGuardManager.TripMaterialMGE> deliveredMaterials)
    {
        this.tripID = tripID;
        this.tagID = tagID;
        this.tripStartTime = tripStartTime;
        this.deliveredMaterials = deliveredMaterials;
    }
}
