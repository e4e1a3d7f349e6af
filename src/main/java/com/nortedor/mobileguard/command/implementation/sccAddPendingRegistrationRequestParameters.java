/*
 * Final string fields for sccAddPendingRegistrationRequest, in the order they are serialized:
 * deviceName, deviceID, contactEmail, contactPhone, comment. Since all five are Strings, the
 * compiler cannot catch swapped constructor arguments, so callers have to keep this order.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccAddPendingRegistrationRequest, written in this order.
 */
public class sccAddPendingRegistrationRequestParameters
{
    public final String deviceName;
    public final String deviceID;
    public final String contactEmail;
    public final String contactPhone;
    public final String comment;

    public sccAddPendingRegistrationRequestParameters(String deviceName, String deviceID, String contactEmail, String contactPhone, String comment)
    {
        this.deviceName = deviceName;
        this.deviceID = deviceID;
        this.contactEmail = contactEmail;
        this.contactPhone = contactPhone;
        this.comment = comment;
    }
}
