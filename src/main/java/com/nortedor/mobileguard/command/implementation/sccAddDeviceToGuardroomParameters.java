/*
 * Final string fields for sccAddDeviceToGuardroom, in the order they are written: guardroomMName,
 * deviceID, name, email, mobile. The constructor takes them in that same order, and because all
 * five share one type, mixed-up arguments still compile.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccAddDeviceToGuardroom, written in this order.
 */
public class sccAddDeviceToGuardroomParameters
{
    public final String guardroomMName;
    public final String deviceID;
    public final String name;
    public final String email;
    public final String mobile;

    public sccAddDeviceToGuardroomParameters(String guardroomMName, String deviceID, String name, String email, String mobile)
    {
        this.guardroomMName = guardroomMName;
        this.deviceID = deviceID;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
    }
}
