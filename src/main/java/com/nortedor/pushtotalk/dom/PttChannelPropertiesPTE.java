package com.nortedor.pushtotalk.dom;

/**
 * Both flags are false until they are set.
 */
public class PttChannelPropertiesPTE
{
    /// <summary>
    /// Determines if the current person can talk.
    /// </summary>
    public boolean CanTalk;

    /// <summary>
    /// is true when this channel is recorded
    /// </summary>
    public boolean IsRecorded;
}
