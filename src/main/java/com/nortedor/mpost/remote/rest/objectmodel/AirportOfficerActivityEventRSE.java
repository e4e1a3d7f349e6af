/*
 * Holds one activity event with its UTC date, integer priority, description and type text.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class AirportOfficerActivityEventRSE
{
    public Date DateUtc;
    public int Priority;
    public String Description;
    public String TypeStr;    
}
