/*
 * Holds the integer code and the IMobileGuardManager.AlarmInfoMGE that sccCancelLWAlarm writes;
 * the alarm object is kept by reference, not copied.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;

/**
 * Parameters of sccCancelLWAlarm, written in this order.
 */
public class sccCancelLWAlarmParameters
{
    public final int code;
    public final IMobileGuardManager.AlarmInfoMGE alarmInfo;

    public sccCancelLWAlarmParameters(int code, IMobileGuardManager.AlarmInfoMGE alarmInfo)
    {
        this.code = code;
        this.alarmInfo = alarmInfo;
    }
}
