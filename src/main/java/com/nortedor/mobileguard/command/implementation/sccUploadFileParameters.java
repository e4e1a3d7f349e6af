/*
 * Immutable holder of the upload inputs in their write order. The data field keeps the caller's
 * array reference without copying it, so changes made to that array before the request is built
 * show up in what is sent.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccUploadFile, written in this order.
 */
public class sccUploadFileParameters
{
    public final String fileExt;
    public final String userProfileID;
    public final String content;
    public final byte[] data;

    public sccUploadFileParameters(String fileExt, String userProfileID, String content, byte[] data)
    {
        this.fileExt = fileExt;
        this.userProfileID = userProfileID;
        this.content = content;
        this.data = data;
    }
}
