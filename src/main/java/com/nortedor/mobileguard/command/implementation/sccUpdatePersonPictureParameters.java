/*
 * Immutable pair of strings for sccUpdatePersonPicture: the person MUID, written first, and the
 * file data key, written second.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccUpdatePersonPicture, written in this order.
 */
public class sccUpdatePersonPictureParameters
{
    public final String personMUID;
    public final String fileDataKey;

    public sccUpdatePersonPictureParameters(String personMUID, String fileDataKey)
    {
        this.personMUID = personMUID;
        this.fileDataKey = fileDataKey;
    }
}
