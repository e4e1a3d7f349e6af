package com.nortedor.mpost.business.dom;

/**
 * AWSFileBSE stores and parses these as the strings "video" and "audio".
 */
public enum AWSFileType
{
    /** Video file. */
    video,
    /** Audio file. */
    audio
}
