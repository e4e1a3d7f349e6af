/*
 * Immutable holder for the event occurrence and the flag that sccSaveEventOccurrence writes in
 * this order.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;

/**
 * Parameters of sccSaveEventOccurrence, written in this order.
 */
public class sccSaveEventOccurrenceParameters
{
    public final IMobileGuardManager.EventOccurrenceMGE eventOccurrence;
    /**
     * Sent as one byte, 1 for true and 0 for false, after the occurrence.
     */
    public final boolean allowConvertUnknownPerson;

    public sccSaveEventOccurrenceParameters(IMobileGuardManager.EventOccurrenceMGE eventOccurrence, boolean allowConvertUnknownPerson)
    {
        this.eventOccurrence = eventOccurrence;
        this.allowConvertUnknownPerson = allowConvertUnknownPerson;
    }
}
