/*
 * Carries the followed channel IDs into sccRegisterChannelChange, which sends a null collection as
 * an empty list.
 */
package com.nortedor.pushtotalk.command.implementation;

import java.util.Collection;

/**
 * The channels followed, by ID.
 */
public class sccRegisterChannelChangeParameters
{
    public final Collection<String> linkedChannels;

    public sccRegisterChannelChangeParameters(Collection<String> linkedChannels)
    {
        this.linkedChannels = linkedChannels;
    }
}
