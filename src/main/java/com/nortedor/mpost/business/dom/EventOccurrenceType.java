/*
 * Two kinds of occurrence: a regular event or an incident.
 */
package com.nortedor.mpost.business.dom;

public enum EventOccurrenceType
{
    Event,
    Incident
}
