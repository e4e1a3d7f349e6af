/*
 * Carries the three sccSetVirtualCloseProtectionStatus values in final fields. When the command is
 * serialized, status becomes a 1 or 0 byte, gpsLocation is written through CommandData, and time
 * is written as an int.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;

/**
 * Parameters of sccSetVirtualCloseProtectionStatus, written in this order.
 */
public class sccSetVirtualCloseProtectionStatusParameters
{
    public final boolean status;
    public final IMobileGuardManager.GPSLocationMGE gpsLocation;
    public final int time;

    public sccSetVirtualCloseProtectionStatusParameters(boolean status, IMobileGuardManager.GPSLocationMGE gpsLocation, int time)
    {
        this.status = status;
        this.gpsLocation = gpsLocation;
        this.time = time;
    }
}
