/*
 * Immutable bundle of the six values sent when a shift starts; the encoder reads every field once,
 * in declaration order, and passes the list and location to dedicated CommandData writers.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;
import java.util.Date;
import java.util.List;

/**
 * Parameters of sccStartUserShift, written in this order.
 */
public class sccStartUserShiftParameters
{
    public final String muid;
    public final Date time;
    /**
     * The list reference is stored as passed, so changes the caller makes to it before encoding
     * appear in the payload.
     */
    public final List<IMobileGuardManager.GuardroomMaterialMGE> deliveredMaterials;
    public final String assignedPostORRC;
    public final IMobileGuardManager.GPSLocationMGE timeChangedLimit;
    public final String comment;

    public sccStartUserShiftParameters(String muid, Date time, List<IMobileGuardManager.GuardroomMaterialMGE> deliveredMaterials, String assignedPostORRC, IMobileGuardManager.GPSLocationMGE timeChangedLimit, String comment)
    {
        this.muid = muid;
        this.time = time;
        this.deliveredMaterials = deliveredMaterials;
        this.assignedPostORRC = assignedPostORRC;
        this.timeChangedLimit = timeChangedLimit;
        this.comment = comment;
    }
}
