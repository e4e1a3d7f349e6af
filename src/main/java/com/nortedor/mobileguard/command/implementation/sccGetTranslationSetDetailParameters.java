/*
 * Holds the two strings sccGetTranslationSetDetail writes, in the order it writes them.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccGetTranslationSetDetail, written in this order.
 */
public class sccGetTranslationSetDetailParameters
{
    /**
     * Written first, before translationSetID.
     */
    public final String languageID;
    public final String translationSetID;

    public sccGetTranslationSetDetailParameters(String languageID, String translationSetID)
    {
        this.languageID = languageID;
        this.translationSetID = translationSetID;
    }
}
