/*
 * One training record: UTC date, duration in minutes, description and trainer name.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;

public class AirportOfficerTrainingRSE
{
    public Date DateUtc;
    public int DurationMinutes;
    public String Description;
    public String TrainerName;    
}
