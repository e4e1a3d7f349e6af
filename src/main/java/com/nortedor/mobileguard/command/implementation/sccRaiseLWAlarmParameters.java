/*
 * Immutable holder for the alarm code, type and coordinates that sccRaiseLWAlarm writes in this
 * order.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IGPSManager;

/**
 * Parameters of sccRaiseLWAlarm, written in this order.
 */
public class sccRaiseLWAlarmParameters
{
    public final int code;
    public final int type;
    /**
     * Written through CommandData.writeIGPSManager_GPSCoordinates after the two integers.
     */
    public final IGPSManager.GPSCoordinates coordinates;

    public sccRaiseLWAlarmParameters(int code, int type, IGPSManager.GPSCoordinates coordinates)
    {
        this.code = code;
        this.type = type;
        this.coordinates = coordinates;
    }
}
