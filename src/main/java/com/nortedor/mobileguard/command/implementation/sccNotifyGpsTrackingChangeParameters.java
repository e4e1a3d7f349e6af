/*
 * Holds the two values sccNotifyGpsTrackingChange writes: the tracking flag and the tracking time,
 * both fixed at construction.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccNotifyGpsTrackingChange, written in this order.
 */
public class sccNotifyGpsTrackingChangeParameters
{
    public final boolean isActive;
    public final int trackingTime;

    public sccNotifyGpsTrackingChangeParameters(boolean isActive, int trackingTime)
    {
        this.isActive = isActive;
        this.trackingTime = trackingTime;
    }
}
