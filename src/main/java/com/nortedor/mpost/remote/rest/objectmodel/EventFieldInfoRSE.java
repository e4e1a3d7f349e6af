/*
 * Describes one named, typed field of an event subform and carries its value object.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class EventFieldInfoRSE
{
    public EventFieldValueInfoRSE FieldValue;
    public String Type;
    public String Name;

    public EventFieldInfoRSE() 
    {
    
    }
}
