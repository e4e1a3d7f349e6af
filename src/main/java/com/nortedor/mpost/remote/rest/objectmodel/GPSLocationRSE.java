/*
 * A latitude and longitude pair as doubles, both 0.0 until they are set.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class GPSLocationRSE
{
    public double Latitude;
    public double Longitude;

    public GPSLocationRSE() 
    {
    
    }
}
