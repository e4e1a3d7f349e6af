/*
 * Immutable set of values for sccCertifiedMessageAnswer, mixing a long ID, two ints and two
 * strings; the constructor stores them without checks, so null strings reach the writer unchanged.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccCertifiedMessageAnswer, written in this order.
 */
public class sccCertifiedMessageAnswerParameters
{
    public final long certifiedMessageID;
    public final int code;
    public final String answerID;
    public final String imagePath;
    public final int imageType;

    public sccCertifiedMessageAnswerParameters(long certifiedMessageID, int code, String answerID, String imagePath, int imageType)
    {
        this.certifiedMessageID = certifiedMessageID;
        this.code = code;
        this.answerID = answerID;
        this.imagePath = imagePath;
        this.imageType = imageType;
    }
}
